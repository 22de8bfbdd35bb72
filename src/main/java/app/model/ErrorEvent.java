/*
 * Event carrying a numeric error code and message to a listener.
 */
package app.model;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
    public ErrorEvent(Object source) {
        super(source);
    }

    public int code;
    public String message;
}
