/*
 * Supplies a fixed Warning whose ID and message come from indexed StringDecoder lookups and whose
 * severity is always HIGH.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.Warning;

import app.util.StringDecoder;

public final class ConfigWarning implements Warning {

  @Override
  public String getID() {
    return StringDecoder.decodeIndexed(253, "");
  }

  @Override
  public String getMessage() {
    return StringDecoder.decodeIndexed(3, "");
  }

  @Override
  public Warning.Severity getSeverity() {
    return Severity.HIGH;
  }
}
