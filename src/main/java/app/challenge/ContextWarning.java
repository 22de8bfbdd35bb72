/*
 * Supplies a fixed Warning with severity HIGH; its ID comes from an indexed StringDecoder lookup
 * and its message from StringDecoder.decode.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.Warning;

import app.util.StringDecoder;

public final class ContextWarning implements Warning {

  @Override
  public String getID() {
    return StringDecoder.decodeIndexed(71, "");
  }

  @Override
  public String getMessage() {
    return StringDecoder.decode("", 957);
  }

  @Override
  public Warning.Severity getSeverity() {
    return Severity.HIGH;
  }
}
