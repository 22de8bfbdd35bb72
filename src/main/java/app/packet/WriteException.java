package app.packet;

import java.io.IOException;

/**
 * Thrown when a packet cannot be written; wraps the underlying IOException.
 */
public class WriteException extends Exception {

    /**
     * The message is copied from the cause, so it may be null.
     */
    public WriteException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
