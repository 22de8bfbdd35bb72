/*
 * Supplies a fixed HIGH-severity Warning whose ID and message come from StringDecoder lookups.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.Warning;

import app.util.StringDecoder;

public final class SecurityWarning implements Warning {

  @Override
  public String getID() {
    return StringDecoder.decodeIndexed(4, "");
  }

  @Override
  public String getMessage() {
    return StringDecoder.decode("", 165);
  }

  @Override
  public Warning.Severity getSeverity() {
    return Severity.HIGH;
  }
}
