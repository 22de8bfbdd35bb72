/*
 * Builds the warning list once, in the constructor, by running TamperDetector checks on the
 * context and on the Reporter's signature, trusted stores and app lists. Each check that fires
 * adds its own Warning. Every check except the OS-version test also raises an SdkClient security
 * alarm.
 */
package app.challenge;

import android.content.Context;
import android.os.Build;

import com.alrovan.ipworks3ds.sdk.Warning;

import java.util.ArrayList;
import java.util.List;

public final class WarningCollector {

  public final List<Warning> warnings;

  public WarningCollector(Context context, Reporter settings) {
    ArrayList<Warning> warnings = new ArrayList<>();

    if (TamperDetector.isRooted(context)) {
      warnings.add(new ContextWarning());
      SdkClient.INSTANCE.raiseSecurityAlarm(3, 1);
    }

    if (TamperDetector.isTampered(context, settings.signature, settings.trustedAppStores, settings.maliciousApps)) {
      warnings.add(new ConfigWarning());
      SdkClient.INSTANCE.raiseSecurityAlarm(3, 2);
    }

    if (TamperDetector.isEmulator()) {
      warnings.add(new SecurityWarning());
      SdkClient.INSTANCE.raiseSecurityAlarm(3, 5);
    }

    if (TamperDetector.isDebuggable(context)) {
      warnings.add(new PlatformWarning());
      SdkClient.INSTANCE.raiseSecurityAlarm(2, 6);
    }

    // Only devices below KitKat get this warning, and no alarm is raised for it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      warnings.add(new LegacyOsWarning());
    }

    // The list follows the order of the checks above; it is empty when no check fired.
    this.warnings = warnings;
  }

}
