package com.alrovan.ipworks3ds.sdk;

/**
 * Receives the SDK's log events, the data packets it exchanges and its SSL events.
 */
public interface ClientEventListener {

  /**
   * Every callback returns void. The SSL server check hands back its verdict through the accept
   * array instead.
   */
  void fireLog(int level, String source, String message);

  void fireDataPacketIn(byte[] data);

  void fireDataPacketOut(byte[] data);

  void fireSSLStatus(String message);

  /**
   * @param accept its first element tells whether the server is accepted; the listener may change it
   */
  void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
}
