/*
 * Groups static string lookups with view helpers. Every lookup overload ignores its int key and
 * returns the given text unchanged. The customization helpers all route through the two applyText
 * methods, and a null customization or an unset value leaves the view as it is. The remaining
 * methods describe a throwable, colour a window's status bar from an intent extra, and build the
 * intent for the challenge screen that matches ThreeDsTransaction.resolveStatus.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.challenge.ThreeDsTransaction;

import com.alrovan.ipworks3ds.sdk.core.ClientHtmlChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientTextChallengeListener;
import com.alrovan.ipworks3ds.sdk.customization.ButtonCustomization;
import com.alrovan.ipworks3ds.sdk.customization.Customization;
import com.alrovan.ipworks3ds.sdk.customization.LabelCustomization;
import com.alrovan.ipworks3ds.sdk.customization.TextBoxCustomization;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

/**
 * The library's string lookups and the small view helpers called through them.
 * The lookup methods hand their text back as it is given.
 */
public final class StringDecoder {

  /**
   * This overload and every one below it return text exactly as passed, so changing the key never
   * changes the result.
   */
  public static String decode(String text, int key) {
    return text;
  }

  public static String decode(int key, String text) {
    return text;
  }

  public static String decodeIndexed(int key, String text) {
    return text;
  }

  public static String decodeKeyed(String text, int key) {
    return text;
  }

  public static String decodeKeyed(int key, String text) {
    return text;
  }

  public static String decodeKey(int key, String text) {
    return text;
  }

  public static String decodeAt(int key, String text) {
    return text;
  }

  public static String decodeWithKey(String text, int key) {
    return text;
  }

  public static String decodeWithKey(int key, String text) {
    return text;
  }

  public static String decodeShifted(String text, int key) {
    return text;
  }

  public static String unscramble(String text, int key) {
    return text;
  }

  /** One line describing an exception: its class and its message. */
  public static String describe(Throwable throwable) {
    // For a throwable with no message the line ends in "null", e.g.
    // "java.lang.IllegalStateException: null".
    return throwable.getClass().getName() + ": " + throwable.getMessage();
  }

  public static void applyLabelCustomization(LabelCustomization customization, TextView view) {
    applyText(customization, view);
  }

  public static void applyHeadingCustomization(LabelCustomization customization, TextView view) {
    if (customization == null) return;
    // Uses the heading colour and size instead of the inherited text ones, so headings and body
    // labels can be styled differently from one customization.
    applyText(customization.getHeadingTextColor(), customization.getHeadingTextFontSize(), view);
  }

  public static void applyTextBoxCustomization(TextBoxCustomization customization, EditText view) {
    applyText(customization, view);
  }

  public static void applyButtonCustomization(ButtonCustomization customization, Button view) {
    applyText(customization, view);
    // Text colour and size are applied first; the background changes only when a colour string is
    // set, and Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
    // as one without a leading #.
    if (customization != null && customization.getBackgroundColor() != null) {
      view.setBackgroundColor(Color.parseColor(customization.getBackgroundColor()));
    }
  }

  /**
   * Takes a whole customization, while the overload below takes colour and size on their own,
   * which lets the heading path pass the heading values.
   */
  static void applyText(Customization customization, TextView view) {
    if (customization == null) return;
    applyText(customization.getTextColor(), customization.getTextFontSize(), view);
  }

  static void applyText(String color, int fontSize, TextView view) {
    if (color != null) view.setTextColor(Color.parseColor(color));
    // A size of zero or less keeps the view's current size, and zero is the int default when none
    // was set; a size of 16 is applied as 16 scaled pixels.
    if (fontSize > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  }

  /** Colours the status bar from the intent's colour extra, when it carries one. */
  public static void applyWindowStyle(Window window, Intent intent) {
    // The same extra key is used to test and then to read, so the default 0 passed to getIntExtra
    // is never returned here.
    if (intent != null && intent.hasExtra(decodeIndexed(6, ""))) {
      window.setStatusBarColor(intent.getIntExtra(decodeIndexed(6, ""), 0));
    }
  }

  /** An intent for the challenge screen of the current challenge type, carrying the caller's extras. */
  public static Intent createChallengeIntent(Activity activity) {
    Class<?> screen;
    // The challenge type picks the activity class, e.g. TEXT opens ClientTextChallengeListener and
    // HTML opens ClientHtmlChallengeListener.
    switch (ThreeDsTransaction.resolveStatus()) {
      case TEXT: screen = ClientTextChallengeListener.class; break;
      case SINGLE_SELECT: screen = ClientSingleSelectorChallengeListener.class; break;
      case MULTI_SELECT: screen = ClientMultiSelectChallengeListener.class; break;
      case OUT_OF_BAND: screen = ClientOutOfBandChallengeListener.class; break;
      case HTML: screen = ClientHtmlChallengeListener.class; break;
      // A challenge type with no case above ends here, so the caller gets an SDKRuntimeException
      // instead of an intent.
      default: throw new SDKRuntimeException("No challenge screen for this challenge type");
    }
    Intent intent = new Intent(activity, screen);
    // Both checks are needed because the starting activity may have no intent, or an intent
    // without extras; in either case the new intent carries no extras.
    if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
      intent.putExtras(activity.getIntent().getExtras());
    }
    return intent;
  }
}
