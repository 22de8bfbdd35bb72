/*
 * An event carrying a server certificate, its subject, issuer and status, plus a settable accept
 * flag.
 */
package app.model;

import java.util.EventObject;

public class SslServerAuthEvent extends EventObject {
    public SslServerAuthEvent(Object source) {
        super(source);
    }

    public byte[] certEncoded;
    public String certSubject;
    public String certIssuer;
    public String status;
    public boolean accept;
}
