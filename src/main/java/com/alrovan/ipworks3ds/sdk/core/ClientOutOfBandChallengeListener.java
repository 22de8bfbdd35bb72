/*
 * Runs an out-of-band challenge screen, where the user confirms outside this screen and then
 * returns. The stopped flag is read from an intent extra in onCreate and set by onStop and
 * onActivityResult. It decides whether the view is built in onCreate or in onResume. Tapping the
 * button, or a matching session state after an activity result, submits an empty answer through
 * startAuthentication.
 */
package com.alrovan.ipworks3ds.sdk.core;

import app.util.StringDecoder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.challenge.ChallengeActivity;
import app.challenge.SdkClient;
import app.challenge.TransactionEngine;

import app.model.SessionException;

import java.io.Serializable;

public class ClientOutOfBandChallengeListener extends ChallengeActivity implements View.OnClickListener {

    public boolean stopped;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent callingIntent = getIntent();
        // A missing extra leaves stopped at its default false, so the view is built at once in
        // onCreate.
        Serializable stoppedAttribute = callingIntent.getSerializableExtra(StringDecoder.decodeWithKey(363, ""));
        if(stoppedAttribute!=null){
            stopped = (Boolean) stoppedAttribute;
        }
        if(!stopped){

            setupChallengeView(this, this, this);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the view when returning after onStop, or when onCreate skipped setup because
        // the extra was true.
        if(stopped){
            setupChallengeView(this, this, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        stopped = true;
        setupChallengeView(this, this, this);

        // Reconnects the shared engine before asking its session for a state; a SessionException
        // keeps the initial state value.
        TransactionEngine transactionEngine = SdkClient.INSTANCE.getEngine();
        transactionEngine.ensureConnected();
        String state = "";
        try {
            state = transactionEngine.session.process(StringDecoder.decodeWithKey(3, ""));
        } catch (SessionException noop) {

        }
        int expectedCaseNumber;
        int intState;
        // Maps the state to 0 or 1 by matching two decoded values, or to -1 otherwise; only 1
        // matches expectedCaseNumber and triggers the automatic submit.
        intState = StringDecoder.decodeWithKey(46, "").equals(state) ? 0 :
                StringDecoder.decodeWithKey(427, "").equals(state) ? 1 :
                        -1;

        expectedCaseNumber = 1;

        if(intState == expectedCaseNumber){
            submitAnswer("", this);
        }

    }


    @Override
    public void onStop(){
        super.onStop();
        stopped = true;
    }

    public boolean isStopped(){
        return stopped;
    }


    @Override
    public void onClick(View v) {
        submitAnswer("", this);
    }


    @Override
    public void resendChallenge(AppCompatActivity activity) {
        // attempts to send a new challenge
        startAuthentication(null, activity, true);
    }

    public void submitAnswer(String answer, AppCompatActivity activity) {
        startAuthentication(answer, activity, false);
    }

}
