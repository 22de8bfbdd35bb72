package com.alrovan.ipworks3ds.sdk.event;

/**
 * The parts of a protocol error message.
 */
public interface ErrorMessage {

  String getTransactionID();

  String getErrorCode();

  String getErrorDescription();

  String getErrorDetails();
}
