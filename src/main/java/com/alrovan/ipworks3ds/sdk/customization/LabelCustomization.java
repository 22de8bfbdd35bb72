/*
 * Adds a heading colour and font size to the inherited text colour and size;
 * StringDecoder.applyHeadingCustomization reads these two, and an unset heading size of 0 leaves
 * the heading's size alone.
 */
package com.alrovan.ipworks3ds.sdk.customization;

/**
 * Colours and sizes of the challenge screen's labels and heading.
 */
public class LabelCustomization extends Customization {

  private String headingTextColor;
  private int headingTextFontSize;

  public void setHeadingTextColor(String hexColorCode) {
    this.headingTextColor = hexColorCode;
  }

  public String getHeadingTextColor() {
    return headingTextColor;
  }

  public void setHeadingTextFontSize(int fontSize) {
    this.headingTextFontSize = fontSize;
  }

  public int getHeadingTextFontSize() {
    return headingTextFontSize;
  }
}
