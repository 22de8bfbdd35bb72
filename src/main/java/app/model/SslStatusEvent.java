/*
 * An event carrying one SSL status text in its message field.
 */
package app.model;

import java.util.EventObject;

public class SslStatusEvent extends EventObject {
    public SslStatusEvent(Object source) {
        super(source);
    }

    public String message;
}
