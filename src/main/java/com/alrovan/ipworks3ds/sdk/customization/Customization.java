package com.alrovan.ipworks3ds.sdk.customization;

/**
 * The text colour and size that every customization holds.
 */
public abstract class Customization {

  private String textColor;
  private int textFontSize;

  /** @param hexColorCode a colour such as "#RRGGBB" */
  public void setTextColor(String hexColorCode) {
    this.textColor = hexColorCode;
  }

  public String getTextColor() {
    return textColor;
  }

  /**
   * The default 0, or any value below it, leaves the view's size unchanged when applied.
   */
  public void setTextFontSize(int fontSize) {
    this.textFontSize = fontSize;
  }

  public int getTextFontSize() {
    return textFontSize;
  }
}
