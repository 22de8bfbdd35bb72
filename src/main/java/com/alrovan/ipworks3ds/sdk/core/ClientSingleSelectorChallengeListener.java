/*
 * Shows a single-select challenge as a RadioGroup and submits the chosen item. onCreate attaches a
 * SingleSelectClickListener through setupChallengeView. On click, the listener reads the checked
 * radio button id and subtracts buttonIdBase to get a position into the choices from
 * challengeData. It passes that choice to submitAnswer, which starts authentication with resend
 * false. setChallengeData must run before a click for choices to be non-empty, and resendChallenge
 * restarts with a null answer and resend true.
 */
package com.alrovan.ipworks3ds.sdk.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.challenge.ChallengeActivity;
import app.challenge.ChallengeData;
import app.util.StringDecoder;

import com.alrovan.ipworks3ds.sdk.R;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import app.model.LookupSettings;

public class ClientSingleSelectorChallengeListener extends ChallengeActivity {
    public ChallengeData challengeData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        setupChallengeView(this, this, new SingleSelectClickListener(this));
    }

    public void setChallengeData(LookupSettings settings) {
        this.challengeData = new ChallengeData(settings);
    }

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

    public class SingleSelectClickListener implements View.OnClickListener {

        public AppCompatActivity activity;

        public SingleSelectClickListener(AppCompatActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            LinearLayout linearLayout = findViewById(R.id.challengeDataLayout);
            // Expects the RadioGroup to be the first child of challengeDataLayout; any other view
            // there makes the cast throw.
            RadioGroup radioGroup = (RadioGroup)linearLayout.getChildAt(0);
            // radio button ids are offset from the shared base id
            int selectedIndex = radioGroup.getCheckedRadioButtonId() - buttonIdBase;
            // e.g. with buttonIdBase 100, button id 102 gives index 2; an unchecked group returns
            // -1 from getCheckedRadioButtonId, giving index -101 and the empty answer.
            String answer = "";
            if(selectedIndex>=0) {
                String[] choices = getChoices();
                if (selectedIndex > choices.length) {
                    throw new SDKRuntimeException(StringDecoder.decodeWithKey(6, ""));
                }
                answer = choices[selectedIndex];
            }
            submitAnswer(answer, activity);
        }
    }

}
