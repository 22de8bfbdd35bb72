package app.challenge;

import app.util.StringDecoder;

import com.alrovan.ipworks3ds.sdk.event.ErrorMessage;

public class ErrorInfo implements ErrorMessage{
    public String transactionId = "";
    public String errorCode     = "";
    public String errorDescription = "";
    public String errorDetails     = "";

    public ErrorInfo(String transactionId,String errorCode,String errorDescription,String errorDetails){
        this.transactionId = transactionId;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorDetails = errorDetails;
    }

    @Override
    public String getTransactionID() {
        return transactionId;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String getErrorDetails() {
        return errorDetails;
    }

    @Override
    public String toString(){
        return String.format(StringDecoder.decodeKeyed(1007, ""),
                transactionId,
                errorCode,
                errorDescription,
                errorDetails);
    }

}
