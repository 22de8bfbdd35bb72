package com.alrovan.ipworks3ds.sdk;

/**
 * Receives the alarms raised by the SDK's security checks.
 */
public interface SecurityEventListener {

  enum Severity { LOW, MEDIUM, HIGH }

  enum SecurityEvent { ROOT, TAMPERED, INSTALLED_FROM_UNTRUSTED_STORE, HOOK, EMULATOR, DEBUGGING, DEBUG_ENABLED }

  /**
   * Each alarm pairs one detected condition with its severity.
   */
  void alarm(Severity severity, SecurityEvent event);
}
