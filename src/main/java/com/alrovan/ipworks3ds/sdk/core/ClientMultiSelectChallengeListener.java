/*
 * Shows a multi-select challenge screen and turns the checked boxes into one answer string.
 * onCreate gives setupChallengeView a MultiSelectClickListener. On click, the listener walks the
 * children of challengeDataLayout and matches each CheckBox, in order, to the choice at the same
 * position. It then passes the joined choices to submitAnswer, which calls startAuthentication
 * with resend false, while resendChallenge calls it with a null answer and resend true. Choices
 * come from challengeData, which setChallengeData must set before a click.
 */
package com.alrovan.ipworks3ds.sdk.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.challenge.ChallengeActivity;
import app.challenge.ChallengeData;
import app.util.StringDecoder;

import com.alrovan.ipworks3ds.sdk.R;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import app.model.LookupSettings;

public class ClientMultiSelectChallengeListener extends ChallengeActivity {
    public ChallengeData challengeData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        setupChallengeView(this, this, new MultiSelectClickListener(this));
    }

    public void setChallengeData(LookupSettings settings) {
        this.challengeData = new ChallengeData(settings);
    }

    /**
     * A null challengeData gives an empty array, so a click with any box checked then reaches the
     * exception in onClick.
     */
    public String[] getChoices() {
        return this.challengeData == null ? new String[0] : this.challengeData.choices;
    }

    public String[] getDescriptions() {
        return this.challengeData == null ? new String[0] : this.challengeData.descriptions;
    }

    @Override
    public void resendChallenge(AppCompatActivity activity) {
        // attempts to send a new challenge
        startAuthentication(null, activity, true);
    }

    public void submitAnswer(String answer, AppCompatActivity activity) {
        startAuthentication(answer, activity, false);
    }

    public class MultiSelectClickListener implements View.OnClickListener {

        public AppCompatActivity activity;

        public MultiSelectClickListener(AppCompatActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            int choiceIndex = 0;
            StringBuilder answer = new StringBuilder("");
            LinearLayout linearLayout = findViewById(R.id.challengeDataLayout);
            final int childCount = linearLayout.getChildCount();

            String[] choices = getChoices();

            // choiceIndex counts only CheckBox children, so other views in the layout do not shift
            // the mapping; e.g. children TextView, CheckBox, CheckBox with only the last checked
            // give choices[1].
            for (int i = 0; i < childCount; ++i) {
                View viewCompoundButton = linearLayout.getChildAt(i);
                if (viewCompoundButton instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox)viewCompoundButton;
                    if (checkBox.isChecked()) {
                        if (answer.length() > 0) {
                            answer.append("");
                        }

                        // A checked box past the end of choices throws here instead of indexing
                        // out of range.
                        if(choices.length <= choiceIndex) {
                            throw new SDKRuntimeException(StringDecoder.decode("", 4));
                        }

                        answer.append(choices[choiceIndex]);
                    }

                    // The index moves forward for unchecked boxes too, so positions stay matched
                    // to choices.
                    ++choiceIndex;
                }
            }

            submitAnswer(answer.toString(), activity);
        }
    }
}
