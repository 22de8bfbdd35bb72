/*
 * Supplies a fixed HIGH-severity Warning with decoded ID and message; WarningCollector adds it
 * when the device runs below KitKat.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.Warning;

import app.util.StringDecoder;

public final class LegacyOsWarning implements Warning {

  @Override
  public String getID() {
    return StringDecoder.decodeIndexed(3111, "");
  }

  @Override
  public String getMessage() {
    return StringDecoder.decode("", 3355);
  }

  @Override
  public Warning.Severity getSeverity() {
    return Severity.HIGH;
  }
}
