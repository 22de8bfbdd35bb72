/*
 * Builds and drives the native challenge screen. setupChallengeView reads the current challenge
 * from the engine held by SdkClient, fills the layout, and adds a text box, radio group or check
 * boxes depending on the resolved status. It also wires the submit, resend, cancel and
 * expandable-section controls. Submitting goes through startAuthentication, which hands the work
 * to a ChallengeTask thread; cancelling runs its own background thread. Both paths call the static
 * authenticate, which starts the session and, on failure, sends the error to the reporter. The
 * progressDialog field is shared between the UI thread and those threads, and is cleared through
 * dismissHandler.
 */
package app.challenge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovan.ipworks3ds.sdk.R;
import com.alrovan.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;
import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;

import app.model.SessionException;
import app.util.StringDecoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for activities that display a challenge.
 */
public class ChallengeActivity extends AppCompatActivity {

    /**
     * Layout params reused by every radio group, radio button and check box built below; the field
     * is static, so changing it affects every instance of this activity.
     */
    public static LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * View id given to the first radio button; option i gets buttonIdBase + i, so three options
     * get ids 5000, 5001 and 5002.
     */
    public static int buttonIdBase = 5000;

    /**
     * Map handed to each BitmapLoadTask started in setupChallengeView; it is static, so it
     * outlives any single activity instance.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Dialog currently shown, if any; showProgressDialog replaces it and dismissHandler sets it
     * back to null.
     */
    public LoadingDialog progressDialog;

    /**
     * Set to false as soon as a submit or cancel starts, so the activity finishing afterwards does
     * not trigger the background toast in onPause.
     */
    public boolean canShowToast = true;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity,
     * normally the main thread, so worker threads post an empty message here and the dialog is
     * dismissed on that thread.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (progressDialog != null) {

                // Dismiss is only attempted while the dialog is showing, and any exception it
                // throws is swallowed.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {}
                }
                // Cleared in both cases, so a second dismiss message finds null and does nothing.
                progressDialog = null;
            }
        }
    };

    /**
     * Returns true when the session starts. On a SessionException it logs the error and asks
     * dismissHandler to close the dialog. If no error reporter is set it just returns false.
     * Otherwise codes of 1000 or less go to runtimeError. Codes above 1000 become a protocol
     * error, except code 1402 with a read value of zero or less, which is reported as a timeout.
     * Every failure path returns false.
     */
    public static boolean authenticate(Handler dismissHandler) {

        TransactionEngine engine = SdkClient.INSTANCE.getEngine();

        try {

            engine.session.start();

            return true;

        } catch (SessionException se) {

            SdkClient.INSTANCE.logCrash(StringDecoder.describe(se));

            if (dismissHandler != null) {
                dismissHandler.sendEmptyMessage(0);
            }

            ErrorDispatcher errorDispatcher = SdkClient.INSTANCE.getErrorReporter();

            if (errorDispatcher == null) {
                return false;
            } else if (se.code > 1000) {

                String status = "", statusTitle = "", message = "";

                // Starts at 1 so that a failed read or an unparsable value never counts as the
                // zero-or-less timeout case.
                int pollingTime = 1;

                try {
                    pollingTime = Integer.parseInt(engine.config(StringDecoder.decode(6, "")));
                } catch (SessionException | NumberFormatException ignored) {}

                // Example: code 1402 with a read value of "0" gives pollingTime 0 and calls
                // timedout; a value of "5", or code 1401, takes the protocol-error path instead.
                if (pollingTime <= 0 && se.code == 1402) {

                    errorDispatcher.timedout();

                } else {

                    // The three reads are chained. If the status read fails, the title and message
                    // are not read; if the title read fails, the message is not read; a failed
                    // message read alone leaves message empty.
                    boolean gotPollingResponse = true;

                    try {
                        status = engine.config(StringDecoder.decode(3, ""));

                    } catch(SessionException e) {
                        gotPollingResponse = false;
                    }

                    if (gotPollingResponse) {
                        try {
                            statusTitle = engine.config(StringDecoder.decode(1, ""));

                        } catch(SessionException e) {
                            gotPollingResponse = false;
                        }
                    }

                    if (gotPollingResponse) {
                        try {
                            message = engine.config(StringDecoder.decode(81, ""));
                        } catch(SessionException e) {}
                    }

                    // With no status read, the error code itself becomes the status and the
                    // exception description is appended to the message; for example code 1205 with
                    // nothing read gives status "1205".
                    if (status.length() == 0) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("").append(status).append(se.code);
                        status = builder.toString();
                        message = message + StringDecoder.describe(se);
                    }

                    // The error detail and its wrapper both carry the engine's transaction id.
                    ErrorInfo details = new ErrorInfo(engine.getTransactionId(), status, statusTitle, message);

                    errorDispatcher.protocolError(new ProtocolErrorData(engine.getTransactionId(), details));
                }

            } else {

                errorDispatcher.runtimeError(new RuntimeErrorData(se));
            }
        }

        return false;
    }

    /**
     * Replaces every occurrence of one fixed token in data with the value of a system property, or
     * with an empty string when that property is unset; data must not be null.
     */
    public static String expandProperties(String data) {
        return data.replace(StringDecoder.decode(549, ""), System.getProperties().getProperty(StringDecoder.decode(475, ""), ""));
    }

    /**
     * Posts to the handler instead of dismissing directly, so this can be called from worker
     * threads.
     */
    public static void dismissProgress(ChallengeActivity activity) {
        activity.dismissHandler.sendEmptyMessage(0);
    }


    /**
     * Shows a toast each time the screen leaves the foreground, unless a submit or cancel has
     * already cleared canShowToast.
     */
    @Override
    public void onPause() {

        if (canShowToast) {
            Toast.makeText(this, getResources().getString(R.string.app_moved_to_background), Toast.LENGTH_LONG).show();
        }

        super.onPause();
    }


    /**
     * Back press runs the same cancel flow as the cancel label instead of simply finishing.
     */
    @Override
    public void onBackPressed() {
        cancelChallenge(this);
    }


    /**
     * Must run after setContentView, because it looks up the cancel label in the activity's
     * current layout.
     */
    public void bindCancelButton(final AppCompatActivity activity) {

        TextView label = activity.findViewById(R.id.cancel);

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelChallenge(activity);
            }
        });
    }

    /**
     * Fills the challenge layout for the current status, with HTML challenges returning before
     * anything is touched. setContentView has to come before every findViewById below. The
     * activity must implement the listener interface that matches a select or out-of-band status.
     * Any exception raised while building the screen is reported as a runtime error instead of
     * being thrown.
     */
    public void setupChallengeView(final AppCompatActivity activity, final Context context,
                                   View.OnClickListener clickListener) {
        try {

            final TransactionEngine engine = SdkClient.INSTANCE.getEngine();

            TransactionStatus uiType = ThreeDsTransaction.resolveStatus();

            if (uiType == TransactionStatus.HTML) {
                return;
            }


            SdkClient sdkClient = SdkClient.INSTANCE;
            // A default customization is installed on the shared client when none is set, so the
            // get*Customization calls below always have an object to read from.
            if (sdkClient.uiCustomization == null) {
                sdkClient.uiCustomization = new UiCustomization();
            }
            UiCustomization uiCustomization = sdkClient.uiCustomization;

            // FLAG_SECURE keeps the challenge content out of screenshots and the recent-apps
            // preview.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            // Use the challenge layout
            activity.setContentView(R.layout.activity_nsoftwaresdk_listener);

            bindCancelButton(activity);


            StringDecoder.applyWindowStyle(activity.getWindow(), activity.getIntent());

            // Set PS Image
            String imageUrl = engine.getAcsImageUrl();

            ImageView psImage = activity.findViewById(R.id.psImage);

            // An empty URL means no image; otherwise the bitmap loads asynchronously and fills the
            // view later.
            if (imageUrl.length() > 0) {
                new BitmapLoadTask(psImage, bitmapCache).execute(imageUrl);
            }

            // Set Issuer Image
            imageUrl = engine.getIssuerImageUrl();

            ImageView issuerImage = activity.findViewById(R.id.issuerImage);

            if (imageUrl.length() > 0) {
                new BitmapLoadTask(issuerImage, bitmapCache).execute(imageUrl);
            }

            // Set Header Text
            LinearLayout headerLayout = activity.findViewById(R.id.challengeLayout);
            TextView headerText = headerLayout.findViewById(R.id.infoHeader);
            headerText.setText(engine.getChallengeInfoHeader());
            StringDecoder.applyHeadingCustomization(uiCustomization.getLabelCustomization(), headerText);


            // Set Challenge Details
            LinearLayout detailsLayout = activity.findViewById(R.id.infoTextLayout);
            TextView detailsText = detailsLayout.findViewById(R.id.infoText);
            detailsText.setText(expandProperties(engine.getChallengeInfoText()));

            StringDecoder.applyLabelCustomization(uiCustomization.getLabelCustomization(), detailsText);

            // The warning icon stays only when the indicator is exactly "Y"; null or any other
            // value removes it.
            if (!"Y".equals(engine.getChallengeInfoTextIndicator())) {
                ImageView warningImage = activity.findViewById(R.id.warningImage);
                detailsLayout.removeView(warningImage);
            }

            // Set Field Label
            TextView fieldLabel = headerLayout.findViewById(R.id.infoLabel);

            // Out-of-band challenges have no input field to label, so the label view is removed.
            if (uiType == TransactionStatus.OUT_OF_BAND) {

                headerLayout.removeView(fieldLabel);

            } else {

                fieldLabel.setText(expandProperties(engine.getChallengeInfoLabel()));
                StringDecoder.applyLabelCustomization(uiCustomization.getLabelCustomization(), fieldLabel);
            }

            // Set input data fields
            LinearLayout dataLayout = activity.findViewById(R.id.challengeDataLayout);

            // Set Input Field
            if (uiType == TransactionStatus.TEXT) {

                EditText field = new EditText(context);

                field.setText("");
                field.setMaxLines(1);
                field.setSingleLine();
                field.setPadding(20, field.getPaddingTop(), field.getPaddingRight(), field.getPaddingBottom());
                field.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_background));

                field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                StringDecoder.applyTextBoxCustomization(uiCustomization.getTextBoxCustomization(), field);

                dataLayout.addView(field);

            } else if (uiType == TransactionStatus.SINGLE_SELECT) {

                // The cast requires the activity to implement the single-select listener;
                // otherwise it throws ClassCastException, which the outer catch reports.
                ClientSingleSelectorChallengeListener selector = (ClientSingleSelectorChallengeListener) activity;

                selector.setChallengeData(engine.session.getChallengeData());

                String[] options = selector.getDescriptions();

                if (options == null) {
                    // Without option descriptions the choices cannot be drawn, so this throws into
                    // the outer catch, which reports a runtime error.
                    throw new RuntimeException(StringDecoder.unscramble("", 23));
                }

                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setLayoutParams(wrapParams);

                for (int i = 0; i < options.length; i++) {

                    String option = options[i];

                    RadioButton radioButton = new RadioButton(context);

                    radioButton.setLayoutParams(wrapParams);
                    radioButton.setText(option);
                    // Ids are offset from buttonIdBase, so option i in the array has id
                    // buttonIdBase + i.
                    radioButton.setId(buttonIdBase + i);
                    radioGroup.addView(radioButton);
                }

                dataLayout.addView(radioGroup);

            } else if (uiType == TransactionStatus.MULTI_SELECT) {

                ClientMultiSelectChallengeListener selector = (ClientMultiSelectChallengeListener) activity;
                selector.setChallengeData(engine.session.getChallengeData());

                String[] options = selector.getDescriptions();

                if (options == null) {
                    throw new RuntimeException(StringDecoder.unscramble("", 153));
                }

                // Check boxes are added straight to dataLayout with no group around them, so
                // several can be checked at once.
                CheckBox[] checkOptions = new CheckBox[options.length];

                for (int i = 0; i < options.length; i++) {

                    checkOptions[i] = new CheckBox(context);
                    checkOptions[i].setLayoutParams(wrapParams);
                    checkOptions[i].setText(options[i]);
                    dataLayout.addView(checkOptions[i]);
                }
            } else if (uiType == TransactionStatus.OUT_OF_BAND){

                ClientOutOfBandChallengeListener listener = (ClientOutOfBandChallengeListener)activity;
                // The info text is swapped for the out-of-band text only once the listener reports
                // it is stopped and that text is non-empty. The lookup skips removing the warning
                // icon when the indicator check above already removed it.
                if (listener.isStopped()) {
                    // Replace the info text with the out-of-band text
                    if(engine.session.impl.oobText.getValue().length() > 0) {
                        detailsText.setText(expandProperties(engine.session.impl.oobText.getValue()));
                        if (detailsLayout.findViewById(R.id.warningImage) != null) {
                            ImageView warningImage = activity.findViewById(R.id.warningImage);
                            detailsLayout.removeView(warningImage);
                        }
                    }
                }
            }

            // Set submit button
            Button submitButton = headerLayout.findViewById(R.id.submit);

            // Out-of-band challenges use the continue label and styling; every other type uses the
            // submit ones.
            if (uiType == TransactionStatus.OUT_OF_BAND) {

                submitButton.setText(engine.getContinueLabel());
                StringDecoder.applyButtonCustomization(uiCustomization.getButtonCustomization(UiCustomization.ButtonType.CONTINUE), submitButton);

            } else {

                submitButton.setText(engine.getSubmitLabel());
                StringDecoder.applyButtonCustomization(uiCustomization.getButtonCustomization(UiCustomization.ButtonType.SUBMIT), submitButton);
            }

            submitButton.setOnClickListener(clickListener);

            // set resend button
            Button resendButton = headerLayout.findViewById(R.id.resend);

            String resendLabel = engine.getResendLabel();

            // Resend is kept only for text challenges with a non-empty label; when it is removed,
            // the listener and styling below still go to the detached button.
            if (uiType != TransactionStatus.TEXT || resendLabel.length() <= 0) {
                headerLayout.removeView(resendButton);
            } else {
                resendButton.setText(resendLabel);
            }

            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendChallenge(activity);
                }
            });

            StringDecoder.applyButtonCustomization(uiCustomization.getButtonCustomization(UiCustomization.ButtonType.RESEND), resendButton);

            // setup the whitelist checkbox
            CheckBox whitelistCheckBox = headerLayout.findViewById(R.id.addWhitelist);
            // An empty label removes the checkbox. Otherwise each change is sent to the session at
            // once, and a failure only prints the stack trace, leaving the box checked or
            // unchecked regardless.
            if (engine.session.impl.whitelistLabel.getValue().length() > 0) {
                whitelistCheckBox.setText(engine.session.impl.whitelistLabel.getValue());
                whitelistCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            engine.session.setAddToWhitelist(isChecked);
                        } catch (SessionException se) {
                            se.printStackTrace();
                        }
                    }
                });
            } else {
                headerLayout.removeView(whitelistCheckBox);
            }

            // Setup the More Information Section
            LinearLayout whyInfoLayout = activity.findViewById(R.id.whyInfoLayout);
            TextView whyInfoLabel = whyInfoLayout.findViewById(R.id.whyInfoLabel);
            TextView whyInfoText = whyInfoLayout.findViewById(R.id.whyInfoText);

            Resources resources = context.getResources();

            // Both icons get bounds from -10 to 30 horizontally and 0 to 30 vertically, and the
            // same two Drawable objects are shared by both sections.
            Drawable expandIcon = resources.getDrawable(R.drawable.ipworks3ds_expand_section_indicator);
            expandIcon.setBounds(-10, 0, 30, 30);
            Drawable collapseIcon = resources.getDrawable(R.drawable.ipworks3ds_collapse_section_indicator);
            collapseIcon.setBounds(-10, 0, 30, 30);

            // A section is removed when its label is empty. Otherwise it starts collapsed, with
            // the text GONE and the collapse icon on the label, which is the same pairing the
            // toggle sets when it hides the text.
            if (engine.session.impl.whyInfoLabel.getValue().length() <= 0) {
                // Remove section
                whyInfoLayout.removeView(whyInfoLabel);
                whyInfoLayout.removeView(whyInfoText);
            } else {

                whyInfoLabel.setCompoundDrawables(null, null, collapseIcon, null);
                whyInfoLabel.setText(engine.session.impl.whyInfoLabel.getValue());
                whyInfoLabel.setOnClickListener(new InfoSectionToggle(this, whyInfoText, whyInfoLabel, collapseIcon, expandIcon));
                // Add content
                whyInfoText.setText(expandProperties(engine.getWhyInfoText()));
                whyInfoText.setVisibility(View.GONE);
            }

            TextView expandableInfoLabel = whyInfoLayout.findViewById(R.id.expandableInfoLabel);
            TextView expandableInfoText = whyInfoLayout.findViewById(R.id.expandableInfoText);
            if(engine.session.impl.expandableInfoLabel.getValue().length() <= 0) {
                // Remove section
                whyInfoLayout.removeView(expandableInfoLabel);
                whyInfoLayout.removeView(expandableInfoText);
            } else {

                expandableInfoLabel.setCompoundDrawables(null,null,collapseIcon,null);
                expandableInfoLabel.setText(engine.session.impl.expandableInfoLabel.getValue());
                expandableInfoLabel.setOnClickListener(new ExpandableSectionToggle(this, expandableInfoText, expandableInfoLabel,collapseIcon,expandIcon));
                // add contents
                expandableInfoText.setText(expandProperties(engine.getExpandableInfoText()));
                expandableInfoText.setVisibility(View.GONE);
            }

            // Label styling also runs on views removed above, since these references are still
            // held.
            StringDecoder.applyLabelCustomization(uiCustomization.getLabelCustomization(), whyInfoLabel);
            StringDecoder.applyLabelCustomization(uiCustomization.getLabelCustomization(), whyInfoText);
            StringDecoder.applyLabelCustomization(uiCustomization.getLabelCustomization(), expandableInfoLabel);
            StringDecoder.applyLabelCustomization(uiCustomization.getLabelCustomization(), expandableInfoText);
            // Keeps the soft keyboard hidden when the screen opens, including for text challenges.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        } catch (Exception e) {


            SdkClient.INSTANCE.getErrorReporter().runtimeError(new RuntimeErrorData(StringDecoder.unscramble("", 215), StringDecoder.describe(e)));
        }
    }

    public void resendChallenge(AppCompatActivity activity) {
        throw null;
    }

    /**
     * Clears canShowToast, disables the buttons and shows the dialog on the calling thread, then
     * runs the network work on a ChallengeTask. When resend is true the task requests a new
     * challenge instead of submitting answer.
     */
    public void startAuthentication(final String answer, final AppCompatActivity activity, final boolean resend) {

        TransactionEngine engine = SdkClient.INSTANCE.getEngine();
        canShowToast = false;
        disableButtons(activity);
        showProgressDialog(activity);

        Thread challengeTask = new ChallengeTask(this, engine, resend, answer, activity);
        challengeTask.start();
    }

    /**
     * Cancellation runs off the UI thread. The finally block dismisses the dialog and finishes the
     * activity on every path, including the early returns.
     */
    public void cancelChallenge(final AppCompatActivity activity) {

        canShowToast = false;

        showProgressDialog(activity);

        Thread backgroundTask = new Thread() {
            @Override
            public void run() {

                try {

                    TransactionEngine engine = SdkClient.INSTANCE.getEngine();

                    try {
                        // If this config call fails, the exception is reported and authenticate is
                        // skipped, but the finally block still closes the screen.
                        engine.config(StringDecoder.unscramble("", 5));

                    } catch (SessionException se) {

                        SdkClient.INSTANCE.reportException(se);
                        return;
                    }

                    // The reporter is told the challenge was cancelled only when authenticate
                    // succeeds; on failure authenticate has already reported the error itself.
                    if (!authenticate(dismissHandler)) {
                        SdkClient.INSTANCE.logInfo(StringDecoder.unscramble("", 2));
                        return;
                    }

                    SdkClient.INSTANCE.getErrorReporter().cancelled();

                } finally {
                    dismissProgress(ChallengeActivity.this);
                    activity.finish();
                }
            }
        };

        backgroundTask.start();
    }


    /**
     * Returns quietly when the layout or a button is missing. Resend is disabled only for text
     * challenges, the only type that keeps that button.
     */
    public void disableButtons(AppCompatActivity activity) {

        LinearLayout detailsLayout = activity.findViewById(R.id.challengeLayout);

        if (detailsLayout == null) {
            return;
        }

        Button button = detailsLayout.findViewById(R.id.submit);
        if (button != null) {
            button.setEnabled(false);
            button.setClickable(false);
        }

        if (TransactionStatus.TEXT == ThreeDsTransaction.resolveStatus()) {

            button = detailsLayout.findViewById(R.id.resend);
            if (button != null) {
                button.setEnabled(false);
                button.setClickable(false);
            }
        }
    }

    /**
     * Hands the final transaction id and status to the error reporter, which must be set.
     */
    public void completeChallenge(String transactionId, String transStatus) {
        SdkClient.INSTANCE.getErrorReporter().completed(new CompletionResult(transactionId, transStatus));
    }

    /**
     * Dismisses any dialog already shown before creating a new one, so the field never refers to
     * more than one dialog; each dialog stays up for at least one second.
     */
    public final void showProgressDialog(final AppCompatActivity activity) {

        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMinDurationSeconds(1);
        progressDialog.show();
    }
}
