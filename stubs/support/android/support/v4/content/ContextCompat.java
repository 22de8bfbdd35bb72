// Plain stand-in for the Android support library class, with only the members
// the project calls.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        // Needs API 21; the real class also serves older levels.
        return context.getDrawable(id);
    }
}
