package com.alrovan.ipworks3ds.sdk.exception;

/**
 * A parameter given to the SDK is invalid.
 */
public class InvalidInputException extends RuntimeException {

  public InvalidInputException(String message) {
    super(message);
  }

  public InvalidInputException(String message, Throwable cause) {
    super(message, cause);
  }
}
