package app.challenge;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.model.SessionRecord;
import app.util.StringDecoder;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Collects the device parameters sent with an authentication, leaving out the blacklisted ones.
 */
public class DeviceInfoCollector {

    public final Context context;
    public final Reporter settings;

    /** The lower-cased names of the blacklisted device parameters. */
    public List<String> normalizedNames;

    public DeviceInfoCollector(Context context, Reporter settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Appends one record for each parameter not on the blacklist. A null normalizedNames leaves
     * nothing out.
     */
    public void addRecords(List<SessionRecord> records) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // C008 is width then height in pixels, e.g. "1080x1920".
        String[][] parameters = {
            {"C001", "Android"},
            {"C002", Build.MANUFACTURER + "||" + Build.MODEL},
            {"C003", "Android " + Build.VERSION.RELEASE},
            {"C004", String.valueOf(Build.VERSION.SDK_INT)},
            {"C005", Locale.getDefault().toString()},
            {"C006", TimeZone.getDefault().getID()},
            {"C008", metrics.widthPixels + "x" + metrics.heightPixels},
        };
        for (String[] parameter : parameters) {
            // Names are lower-cased before the lookup, so normalizedNames must hold lower-case
            // entries to match.
            if (normalizedNames == null || !normalizedNames.contains(parameter[0].toLowerCase())) {
                records.add(new SessionRecord(parameter[0], parameter[1], 1, 0));
            }
        }
    }

    /**
     * Makes a new random install id and stores it where the SDK reads it at initialization.
     */
    public static String createInstallId(Context context) {
        // Every call makes a new UUID, so calling again replaces the stored id.
        String installId = UUID.randomUUID().toString();
        // commit writes synchronously, so the id is stored before it is returned.
        context.getSharedPreferences(StringDecoder.decode("", 5), Context.MODE_PRIVATE).edit()
            .putString(StringDecoder.decodeKey(39, ""), installId).commit();
        return installId;
    }
}
