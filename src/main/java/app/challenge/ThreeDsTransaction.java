/*
 * Implements a 3DS transaction on top of the shared SdkClient engine.
 * getAuthenticationRequestParameters configures the engine for this transaction's message version
 * and directory server, then builds and caches the request parameters. doChallenge shows a
 * progress dialog, loads either the server auth response or the individual challenge fields into
 * the engine session, and starts the challenge activity only if authentication succeeds. close
 * clears the cached parameters and dialog and releases the engine, so a later call rebuilds both.
 */
package app.challenge;

import android.app.Activity;
import android.app.ProgressDialog;

import app.util.StringDecoder;

import app.model.SessionException;

import com.alrovan.ipworks3ds.sdk.AuthenticationRequestParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.Transaction;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import java.util.Objects;

public class ThreeDsTransaction implements Transaction {

    /**
     * These five decoded values are what resolveStatus compares the session's acsUiType value
     * against.
     */
    public static String statusPending = StringDecoder.decode("", 91);
    public static String statusInProgress = StringDecoder.decode("", 139);
    public static String statusCompleted = StringDecoder.decode("", 208);
    public static String statusFailed = StringDecoder.decode("", 5);
    public static String statusCancelled = StringDecoder.decode("", 60);

    public final String directoryServerId;
    public final String messageVersion;

    /**
     * Cache filled by getAuthenticationRequestParameters and cleared by close.
     */
    public AuthenticationRequestParameters authParameters;
    /**
     * Created lazily by getProgressView and reused until close sets it back to null.
     */
    public LoadingDialog progressDialog;

    public ThreeDsTransaction(String directoryServerId, String messageVersion) {
        this.directoryServerId = directoryServerId;
        this.messageVersion = messageVersion;
    }

    /**
     * Checks the constants in declaration order and returns the first match. Any other value,
     * including null, is logged as a crash and gives UNDEFINED.
     */
    public static TransactionStatus resolveStatus() {
        final String challengeStatus = SdkClient.INSTANCE.getEngine().session.impl.acsUiType.getValue();

        if (statusPending.equals(challengeStatus)) return TransactionStatus.TEXT;
        if (statusInProgress.equals(challengeStatus)) return TransactionStatus.SINGLE_SELECT;
        if (statusCompleted.equals(challengeStatus)) return TransactionStatus.MULTI_SELECT;
        if (statusFailed.equals(challengeStatus)) return TransactionStatus.OUT_OF_BAND;
        if (statusCancelled.equals(challengeStatus)) return TransactionStatus.HTML;

        SdkClient.INSTANCE.logCrash(StringDecoder.decode("", 1) + challengeStatus);
        return TransactionStatus.UNDEFINED;
    }

    @Override
    public void doChallenge(final Activity activity, ChallengeParameters challengeParameters, ChallengeStatusReceiver challengeStatusReceiver, int timeOutInMinutes) throws InvalidInputException, SDKRuntimeException {

        // Timeouts below five minutes are rejected before any engine state or error reporter is
        // touched.
        if (timeOutInMinutes < 5) {
            throw new InvalidInputException(StringDecoder.decode("", 104));
        }
        // Replaces the SDK-wide error reporter, so errors are routed to this call's receiver.
        SdkClient.INSTANCE.errorReporter = new ErrorDispatcher(challengeStatusReceiver);

        boolean success = false;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both runnables go to the same UI thread and the dismiss runnable is queued
                    // after this one. It therefore sees the dialog this call creates.
                    getProgressView(activity).show();
                }
            });

            try {
                TransactionEngine engine = SdkClient.INSTANCE.getEngine();
                String threeDSServerAuthResponse = challengeParameters.getThreeDSServerAuthResponse();
                // A non-empty server auth response takes precedence. Otherwise each challenge
                // field is sent to the engine, with null fields sent as empty strings, and the
                // stored auth response is cleared.
                if (threeDSServerAuthResponse != null && threeDSServerAuthResponse.length() != 0) {
                    engine.session.setAuthResponse(threeDSServerAuthResponse);
                } else {
                    engine.config(StringDecoder.decode("", 91) + Objects.toString(challengeParameters.getAcsTransactionID(), ""));
                    engine.config(StringDecoder.decode("", 48) + Objects.toString(challengeParameters.get3DSServerTransactionID(), ""));
                    engine.config(StringDecoder.decode("", 105) + Objects.toString(challengeParameters.getAcsSignedContent(), ""));
                    engine.config(StringDecoder.decode("", 32) + Objects.toString(challengeParameters.getThreeDSRequestorAppURL(), ""));
                    engine.session.setAuthResponse(null);
                }
                // The timeout is configured on both paths.
                engine.config(StringDecoder.decode("", 57) + timeOutInMinutes);
            } catch (SessionException e) {
                SdkClient.INSTANCE.logInfo(StringDecoder.decode("", 987) + e.toString());
                SdkClient.INSTANCE.reportException(e);
                // Returning here still runs the finally block, so the dialog is dismissed and no
                // challenge activity is started.
                return;
            }

            success = ChallengeActivity.authenticate(null);
        }
        finally {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            });
        }

        // Both a failed authentication and an early return leave the caller without a started
        // activity.
        if(!success) return;
        activity.startActivity(StringDecoder.createChallengeIntent(activity));
    }

    @Override
    public ProgressDialog getProgressView(Activity activity) throws InvalidInputException {
        // The logging step uses the engine field directly and is skipped when no engine exists
        // yet. getEngine is not called here.
        if(progressDialog == null) {
            String message = StringDecoder.decodeAt(-9, "");
            TransactionEngine engine = SdkClient.INSTANCE.engine;
            if (engine != null) {
                engine.log(2, message, StringDecoder.decode("", 92));
            }
            Reporter params = SdkClient.INSTANCE.params;

            LoadingDialog dialog = new LoadingDialog(activity);
            // Keeps the dialog on screen for at least two seconds.
            dialog.setMinDurationSeconds(2);
            dialog.configure(params.progressViewEnabled, params.transparentProgressView, directoryServerId);
            progressDialog = dialog;
        }
        return progressDialog;
    }

    @Override
    public void close() {
        String message = StringDecoder.decode("", 6);
        TransactionEngine engine = SdkClient.INSTANCE.engine;
        if (engine != null) {
            engine.log(2, message, StringDecoder.decode("", 92));
        }
        // Clearing the cache forces getAuthenticationRequestParameters to rebuild from the engine
        // next time.
        authParameters = null;

        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // Runs last, after the dialog is dismissed and the cached state is dropped.
        SdkClient.INSTANCE.getEngine().release();
    }

    @Override
    public AuthenticationRequestParameters getAuthenticationRequestParameters() throws SDKRuntimeException {
        // Built once per transaction. Later calls return the same object until close.
        if(authParameters == null) {
            TransactionEngine engine = SdkClient.INSTANCE.getEngine();

            engine.ensureConnected();
            String serverUrl;
            String appId;
            String deviceInfo;
            String pubKey;
            try {
                // The message version and directory server are set before the values are read,
                // because those reads come from the engine configured here.
                engine.config(StringDecoder.decodeAt(341, "") + messageVersion);
                engine.setDirectoryServer(directoryServerId);

                serverUrl = engine.session.getAcsUrl();
                appId = engine.config(StringDecoder.decodeAt(351, ""));
                deviceInfo = engine.config(StringDecoder.decodeAt(76, ""));
                pubKey = engine.config(StringDecoder.decodeAt(1353, ""));
            } catch (SessionException e) {
                SdkClient.INSTANCE.logInfo(StringDecoder.decodeAt(38, "") + e.toString());
                // A session failure is logged and rethrown wrapped, and nothing is cached, so the
                // next call retries.
                throw new WrappedSdkException(e);
            }

            authParameters = new AuthenticationRequestParameters(
                engine.getProtocolVersion(),
                appId,
                deviceInfo,
                engine.session.impl.getEncodedKey(),
                pubKey,
                messageVersion,
                serverUrl
            );
        }
        return authParameters;
    }
}
