/*
 * Carries an SDK transaction ID and an ErrorInfo as a ProtocolErrorEvent; getErrorMessage hands
 * back that ErrorInfo as the ErrorMessage, so ErrorInfo must implement ErrorMessage.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.event.ErrorMessage;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;

public class ProtocolErrorData implements ProtocolErrorEvent {
  public String transactionId = "";
  public ErrorInfo errorInfo = null;

  public ProtocolErrorData(String transactionId, ErrorInfo errorInfo) {
    this.transactionId = transactionId;
    this.errorInfo = errorInfo;
  }

  @Override
  public String getSDKTransactionID() {
    return transactionId;
  }

  @Override
  public ErrorMessage getErrorMessage() {
    return errorInfo;
  }

}
