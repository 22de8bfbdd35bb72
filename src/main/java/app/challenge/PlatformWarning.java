/*
 * Supplies a fixed Warning with decoded ID and message; its severity is always MEDIUM, unlike the
 * other warnings here.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.Warning;

import app.util.StringDecoder;

public final class PlatformWarning implements Warning {

  @Override
  public String getID() {
    return StringDecoder.decodeIndexed(6, "");
  }

  @Override
  public String getMessage() {
    return StringDecoder.decode("", 5);
  }

  @Override
  public Warning.Severity getSeverity() {
    return Severity.MEDIUM;
  }
}
