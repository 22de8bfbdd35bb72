package com.alrovan.ipworks3ds.sdk;

/**
 * A warning found while the SDK was initialized.
 */
public interface Warning {

  /**
   * A separate type from SecurityEventListener.Severity, with the same three levels.
   */
  enum Severity { LOW, MEDIUM, HIGH }

  String getID();

  String getMessage();

  Severity getSeverity();
}
