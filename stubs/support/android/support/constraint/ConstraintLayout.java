// Plain stand-in for the Android support library class, with only the members
// the project calls: a layout that can be inflated from XML.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lays children out as FrameLayout does; the real class applies constraints.
 */
public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
