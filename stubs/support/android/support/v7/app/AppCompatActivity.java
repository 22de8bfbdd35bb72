// Plain stand-in for the Android support library class, with only the members
// the project calls (all of them inherited from android.app.Activity).
package android.support.v7.app;

/**
 * Plain Activity: no AppCompat theme check, unlike the real class.
 */
public class AppCompatActivity extends android.app.Activity {
}
