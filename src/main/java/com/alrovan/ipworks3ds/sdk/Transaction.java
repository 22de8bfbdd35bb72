/*
 * Declares a transaction's operations: reading request values, running a challenge with a receiver
 * and timeout in minutes, giving a progress dialog, and closing.
 */
package com.alrovan.ipworks3ds.sdk;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A 3-D Secure transaction.
 */
public interface Transaction {

  AuthenticationRequestParameters getAuthenticationRequestParameters();

  void doChallenge(Activity activity, ChallengeParameters challengeParameters,
                   ChallengeStatusReceiver challengeStatusReceiver, int timeOutInMinutes);

  ProgressDialog getProgressView(Activity activity);

  void close();
}
