package engine;

/**
 * Receives what the engine reports while it exchanges messages.
 */
public interface SslEventHandler {
    void fireSSLServerAuthentication(byte[] serverCertificate, String status, String subject, String issuer, boolean[] accept);

    void fireSSLStatus(String message);

    void fireDataPacketIn(byte[] data);

    void fireDataPacketOut(byte[] data);

    void fireLog(int level, String message, String source);
}
