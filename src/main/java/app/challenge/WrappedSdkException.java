package app.challenge;

import app.model.SessionException;
import app.text.TextUtil;

import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

public class WrappedSdkException extends SDKRuntimeException {

    public WrappedSdkException(SessionException original){
        super(new RuntimeException(TextUtil.newBuilder("").append(original.code).toString(),original.getCause()));
    }

}
