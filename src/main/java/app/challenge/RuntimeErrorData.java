/*
 * Holds a final error code and message as a RuntimeErrorEvent, built either from two given strings
 * or from a SessionException.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;

import app.model.SessionException;
import app.text.TextUtil;

public class RuntimeErrorData implements RuntimeErrorEvent {

  public final String errorCode;
  public final String messageText;

  public RuntimeErrorData(String errorCode, String messageText) {
    this.errorCode = errorCode;
    this.messageText = messageText;
  }

  public RuntimeErrorData(SessionException exception) {
    // The exception's code becomes a string by being appended to a TextUtil builder that starts
    // empty.
    this.errorCode = TextUtil.newBuilder("").append(exception.code).toString();
    this.messageText = exception.getMessage();
  }

  @Override
  public String getErrorCode() {
    return errorCode;
  }

  @Override
  public String getErrorMessage() {
    return messageText;
  }

}
