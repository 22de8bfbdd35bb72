package com.alrovan.ipworks3ds.sdk.event;

/**
 * A challenge that ran to its end.
 */
public interface CompletionEvent {

  String getSDKTransactionID();

  String getTransactionStatus();
}
