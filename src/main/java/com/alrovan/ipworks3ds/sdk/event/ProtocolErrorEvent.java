package com.alrovan.ipworks3ds.sdk.event;

/**
 * An error message that the ACS sent, or a protocol error the SDK found.
 */
public interface ProtocolErrorEvent {

  String getSDKTransactionID();

  ErrorMessage getErrorMessage();
}
