/*
 * A log event with public level, source and message fields.
 */
package app.model;

import java.util.EventObject;

public class LogEvent extends EventObject {
    public LogEvent(Object source) {
        super(source);
    }

    public int level;
    /**
     * Hides EventObject's own source field; getSource still returns the constructor argument.
     */
    public String source;
    public String message;
}
