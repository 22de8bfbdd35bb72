/*
 * Groups the look of the challenge screens: one label customization, one text box customization,
 * and one button customization per ButtonType kept in an EnumMap. Each getter returns what was
 * last set, or null if nothing was.
 */
package com.alrovan.ipworks3ds.sdk.customization;

import java.util.EnumMap;
import java.util.Map;

/**
 * The look of the challenge screens.
 */
public class UiCustomization {

  public enum ButtonType { SUBMIT, CONTINUE, RESEND }

  private LabelCustomization labelCustomization;
  private TextBoxCustomization textBoxCustomization;
  private final Map<ButtonType, ButtonCustomization> buttonCustomizations = new EnumMap<>(ButtonType.class);

  public LabelCustomization getLabelCustomization() {
    return labelCustomization;
  }

  public void setLabelCustomization(LabelCustomization labelCustomization) {
    this.labelCustomization = labelCustomization;
  }

  public TextBoxCustomization getTextBoxCustomization() {
    return textBoxCustomization;
  }

  public void setTextBoxCustomization(TextBoxCustomization textBoxCustomization) {
    this.textBoxCustomization = textBoxCustomization;
  }

  public ButtonCustomization getButtonCustomization(ButtonType buttonType) {
    return buttonCustomizations.get(buttonType);
  }

  /**
   * Setting the same type twice replaces the earlier customization, and passing null stores null,
   * which the getter then returns just as for an unset type.
   */
  public void setButtonCustomization(ButtonCustomization buttonCustomization, ButtonType buttonType) {
    buttonCustomizations.put(buttonType, buttonCustomization);
  }
}
