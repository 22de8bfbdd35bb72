package com.alrovan.ipworks3ds.sdk.exception;

/**
 * The SDK was initialized already.
 */
public class SDKAlreadyInitializedException extends RuntimeException {

  public SDKAlreadyInitializedException() {
    super();
  }
}
