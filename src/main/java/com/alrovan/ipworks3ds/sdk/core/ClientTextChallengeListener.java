/*
 * Shows a free-text challenge and submits whatever the user typed. onCreate attaches a
 * TextSubmitClickListener through setupChallengeView. On click, the listener takes the EditText
 * from getAnswerField and passes its text to submitAnswer, which calls startAuthentication with
 * resend false. resendChallenge passes a null answer with resend true.
 */
package com.alrovan.ipworks3ds.sdk.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.challenge.ChallengeActivity;

import com.alrovan.ipworks3ds.sdk.R;

public class ClientTextChallengeListener extends ChallengeActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setupChallengeView(this, this, new TextSubmitClickListener(this));
    }
    
    /*
    * Returns the text field that holds the user's response to the challenge.
    */
    public EditText getAnswerField() {
      // The casts assume challengeDataLayout is a LinearLayout whose first child is an EditText;
      // any other view there throws ClassCastException.
      return (EditText)((LinearLayout)this.findViewById(R.id.challengeDataLayout)).getChildAt(0);
    }
   
    public void submitAnswer(String answer, AppCompatActivity activity) {
            startAuthentication(answer, activity, false);
    }

    @Override
    public void resendChallenge(AppCompatActivity activity) {
        // attempts to send a new challenge
        startAuthentication(null, activity, true);
    }
    
    public class TextSubmitClickListener implements View.OnClickListener {

     public AppCompatActivity activity; 
     
         public TextSubmitClickListener(AppCompatActivity activity) {
             this.activity = activity;
         }
        
       public void onClick(View view) {
         // Calls the outer instance's submitAnswer, using the activity given at construction, so
         // an empty field is submitted as an empty string.
         ClientTextChallengeListener.this.submitAnswer(ClientTextChallengeListener.this.getAnswerField().getText().toString(), activity);
       }
    }
}
