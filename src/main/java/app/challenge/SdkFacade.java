/*
 * Declares what a merchant's app calls: initialize with context, configuration, directory server
 * id, UI customization and two listeners; createTransaction for a directory server and message
 * version; cleanup; the SDK version; and the warnings.
 */
package app.challenge;

import android.content.Context;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;
import com.alrovan.ipworks3ds.sdk.SecurityEventListener;
import com.alrovan.ipworks3ds.sdk.Transaction;
import com.alrovan.ipworks3ds.sdk.Warning;
import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;

import java.util.List;

/**
 * What a merchant's app calls on the SDK.
 */
public interface SdkFacade {

    void initialize(Context context, ConfigParameters configParameters, String directoryServerId,
                    UiCustomization uiCustomization, ClientEventListener clientEventListener,
                    SecurityEventListener securityListener);

    Transaction createTransaction(String directoryServerID, String messageVersion);

    void cleanup(Context context);

    String getSDKVersion();

    List<Warning> getWarnings();
}
