/*
 * Shows a non-cancellable, indeterminate spinner dialog, built from one of two layouts depending
 * on whether configure was called. For the custom layout, onCreate can make the box transparent
 * and shows a logo looked up by resource name. It then tints the spinner with the activity's
 * colorPrimary, which an Intent extra can override. show records startTime and sets shown, so
 * dismiss can block until minDurationMs has passed.
 */
package app.challenge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alrovan.ipworks3ds.sdk.R;

import app.util.StringDecoder;

public class LoadingDialog extends ProgressDialog {

  /**
   * Zero means no minimum display time; only setMinDurationSeconds changes it.
   */
  public int minDurationMs = 0;
  public long startTime;
  /**
   * Stops show from displaying twice; dismiss clears it.
   */
  public boolean shown = false;
  /**
   * When false, onCreate clears the window's dim-behind flag.
   */
  public boolean dimBackground = true;
  public Activity activity;

  // Variables for creating custom loading page view if necessary
  public boolean customLayout = false;
  public boolean transparentBackground = false;
  /**
   * When false, show and dismiss both do nothing, so the dialog never appears.
   */
  public boolean enabled = true;
  public String logoName = null;

  public LoadingDialog(Activity activity) {
    super(activity);
    this.activity = activity;
    setCancelable(false);
    setProgressStyle(ProgressDialog.STYLE_SPINNER);
    setIndeterminate(true);
  }

  public void configure(boolean enabled, boolean transparentBackground, String logoName) {
    this.enabled = enabled;
    this.transparentBackground = transparentBackground;
    this.logoName = logoName;
    // Any call to configure selects the custom layout, even when every argument keeps its default.
    customLayout = true;
  }

  /**
   * Sets the minimum time period, in seconds, to display the loading dialog.
   * Only takes effect when enabled in the SDK parameters.
   */
  public void setMinDurationSeconds(int secondsToShow) {
    // For example, 3 seconds becomes 3000 ms; without the parameter flag the earlier value, zero
    // by default, is kept.
    if (SdkClient.INSTANCE.params.minDurationEnabled)
      this.minDurationMs = secondsToShow * 1000;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setGravity(Gravity.CENTER);

    if (!dimBackground)
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    if (customLayout) {
      setContentView(R.layout.nsoftware_prograss_bar_areq);
      ConstraintLayout box = getWindow().findViewById(R.id.white_box);

      if (transparentBackground)
        box.setBackgroundColor(Color.TRANSPARENT);

      int logoId = 0;
      // The lookup uses a decoded prefix plus the lower-cased logo name in the app's package;
      // getIdentifier returns 0 when nothing is found.
      if (logoName != null) {
        Context context = SdkClient.INSTANCE.context;
        logoId = context.getResources().getIdentifier(StringDecoder.decode("", 6) + logoName.toLowerCase(), StringDecoder.decode("", 14), context.getPackageName());
      }

      ImageView logo = getWindow().findViewById(R.id.ds_logo);
      // With no resolved logo the ImageView is removed from the box rather than left empty.
      if (logoId > 0)
        logo.setImageResource(logoId);
      else
        box.removeView(logo);
    }
    else {
      setContentView(R.layout.nsoftware_prograss_bar_creq);
    }

    ProgressBar progressBar = findViewById(R.id.progressBar);
    if (progressBar != null) {
      Activity activity = this.activity;
      TypedValue typedValue = new TypedValue();
      TypedArray typedArray = activity.obtainStyledAttributes(typedValue.data, new int[] {R.attr.colorPrimary});
      // The colour is 0 when the theme lacks the attribute.
      int color = typedArray.getColor(0, 0);
      typedArray.recycle();
      Intent intent = activity.getIntent();
      if(intent != null) {
        // An Intent extra under a decoded key overrides the theme colour, which stays as the
        // fallback.
        color = intent.getIntExtra(StringDecoder.decodeIndexed(6, ""),color);
      }

      // Tint lists for indeterminate drawables exist only from Lollipop; older versions apply a
      // colour filter to the drawable instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
      }
      else {
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      }
    }
  }

  @Override
  public void show() {
    if (enabled && !shown) {
      shown = true;
      startTime = System.currentTimeMillis();
      super.show();
    }
  }

  @Override
  public void dismiss() {
    if (!enabled)
      return;

    shown = false;

    long endTime = System.currentTimeMillis();

    // ProgressDialog displays for at least a minimum duration, if specified
    if (minDurationMs > 0) {
      try {
        // This sleeps in 200 ms steps on the calling thread until the minimum has passed since
        // show, and an interrupt ends the wait early. For example, shown at 0 ms with a 2000 ms
        // minimum and dismissed at 500 ms, it sleeps until about 2000 ms.
        while ((endTime - startTime) < minDurationMs) {
          Thread.sleep(200);
          endTime = System.currentTimeMillis();
        }
      } catch (InterruptedException e) { /* ignore */ }
    }

    // Resetting to zero means a dismiss without a new show skips the wait, because the time
    // elapsed since zero exceeds any minimum.
    startTime = 0;
    super.dismiss();
  }
}
