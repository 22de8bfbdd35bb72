package com.alrovan.ipworks3ds.sdk.customization;

/**
 * Colour and size of the challenge screen's text box.
 */
public class TextBoxCustomization extends Customization {
}
