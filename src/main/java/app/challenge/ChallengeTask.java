/*
 * Worker thread that sends one challenge action and then moves the flow on. It first completes the
 * out-of-band step, requests a resend through a config call, or submits the answer; a
 * SessionException at that stage is reported and the dialog dismissed. It then calls
 * ChallengeActivity.authenticate. On success it reports completion or opens the next challenge
 * screen, then finishes the current activity. Resend runs add further config calls around that
 * step, and their failures are ignored.
 */
package app.challenge;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import app.model.SessionException;
import app.util.StringDecoder;

public class ChallengeTask extends Thread {

    public final TransactionEngine engine;
    public final boolean resend;
    public final String answer;
    public final AppCompatActivity activity;
    public final ChallengeActivity challengeActivity;

    public ChallengeTask(ChallengeActivity challengeActivity, TransactionEngine engine, boolean resend, String answer, AppCompatActivity activity) {

        super();

        this.challengeActivity = challengeActivity;
        this.engine = engine;
        this.resend = resend;
        this.answer = answer;
        this.activity = activity;
    }

    @Override
    public void run() {

        try {

            // The status is resolved once, so the same value chooses the action here and the extra
            // added to the next intent.
            boolean isOob = TransactionStatus.OUT_OF_BAND == ThreeDsTransaction.resolveStatus();

            try {

                if (isOob) {

                    engine.session.completeOutOfBand(true);

                } else if (resend) {
                    engine.config(StringDecoder.decode(62, ""));
                } else {
                    engine.session.submit(answer);
                }

            } catch (SessionException se) {
                // After this failure the thread stops and the activity stays open.
                SdkClient.INSTANCE.reportException(se);
                ChallengeActivity.dismissProgress(challengeActivity);
                return;
            }

            boolean authenticated;

            try {
                authenticated = ChallengeActivity.authenticate(challengeActivity.dismissHandler);

                // A failed resend keeps the screen open, logs, reports a runtime error and shows a
                // toast; a failed submit finishes the activity. Either way authenticate has
                // already dismissed the dialog and routed its own error.
                if (!authenticated) {

                    if (resend) {

                        String message = StringDecoder.decode(-36, "");
                        TransactionEngine sdkEngine = SdkClient.INSTANCE.engine;
                        if (sdkEngine != null) {
                            sdkEngine.log(1, message, StringDecoder.decode(315, ""));
                        }

                        SdkClient.INSTANCE.getErrorReporter().runtimeError(new RuntimeErrorData(StringDecoder.decode(1239, ""), StringDecoder.decode(10, "")));

                        // Toasts must be shown on the UI thread, so ToastThread is posted as a
                        // Runnable rather than started as a thread.
                        activity.runOnUiThread(new ToastThread(this));

                    } else {
                        activity.finish();
                    }
                }

            } catch (Throwable t) {

                // For a resend, a follow-up config call runs before the throwable is rethrown to
                // the outer catch.
                if (resend) {
                    try {
                        engine.config(StringDecoder.decode(122, ""));
                    } catch (Exception ignored) {}
                }

                throw t;
            }

            // After a failed authenticate, the flow ends here once the resend follow-up config
            // call has been tried.
            if (!authenticated) {

                if (resend) {
                    try {
                        engine.config(StringDecoder.decode(151, ""));
                    } catch (Exception ignored) {}
                }

                return;
            }

            if (resend) {

                try {
                    engine.config(StringDecoder.decode(-26, ""));

                } catch(Exception ignored) {}
            }

            ChallengeActivity.dismissProgress(challengeActivity);

            // A completed challenge reports its result. Otherwise a new challenge screen is
            // started with request code 1, flagged with an extra when this round was out of band.
            if (engine.session.impl.challengeCompleted) {
                challengeActivity.completeChallenge(engine.getTransactionId(), engine.session.impl.transStatus.getValue());
            } else {

                Intent result = StringDecoder.createChallengeIntent(activity);
                if (isOob) {
                    result.putExtra(StringDecoder.decode(161, ""), true);
                }

                activity.startActivityForResult(result, 1);

            }

            // The current screen is finished in both cases.
            activity.finish();

        } catch (Exception e) {
            SdkClient.INSTANCE.getErrorReporter().runtimeError(new RuntimeErrorData(StringDecoder.decode(243, ""), StringDecoder.describe(e)));
        }
    }
}
