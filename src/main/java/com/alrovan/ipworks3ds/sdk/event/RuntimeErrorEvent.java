package com.alrovan.ipworks3ds.sdk.event;

/**
 * An error that stopped a challenge inside the SDK.
 */
public interface RuntimeErrorEvent {

  String getErrorCode();

  String getErrorMessage();
}
