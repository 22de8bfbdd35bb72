/*
 * Declares one callback per event kind, each taking its own event object: error, data in, data
 * out, SSL status, SSL server authentication and log.
 */
package app.model;

import java.util.EventListener;

/**
 * Receives the events of a SessionWrapper.
 */
public interface ClientEventSink extends EventListener {
    void onError(ErrorEvent event);

    void onDataPacketIn(DataInPacket event);

    void onDataPacketOut(DataOutPacket event);

    void onSslStatus(SslStatusEvent event);

    void onSslServerAuthentication(SslServerAuthEvent event);

    void onLog(LogEvent event);
}
