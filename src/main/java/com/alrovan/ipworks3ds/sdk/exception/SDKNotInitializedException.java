package com.alrovan.ipworks3ds.sdk.exception;

/**
 * The SDK is used before it was initialized.
 */
public class SDKNotInitializedException extends RuntimeException {

  public SDKNotInitializedException(String message) {
    super(message);
  }
}
