package com.alrovan.ipworks3ds.sdk.customization;

/**
 * Colours and size of a challenge screen button.
 */
public class ButtonCustomization extends Customization {

  private String backgroundColor;

  /**
   * Color.parseColor reads this when it is applied, so it must be a colour that method accepts,
   * such as "#RRGGBB".
   */
  public void setBackgroundColor(String hexColorCode) {
    this.backgroundColor = hexColorCode;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }
}
