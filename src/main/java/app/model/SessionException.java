package app.model;

import engine.EngineException;

public class SessionException
        extends Exception {
    public int code;

    public SessionException(EngineException error) {
        super(error.getMessage(), rootCause(error));

        this.code = error.code;
    }

    // First throwable in the cause chain that is not an EngineException.
    private static Throwable rootCause(Throwable error) {
        Throwable cause = error;
        while (cause != null && cause instanceof EngineException) {
            cause = cause.getCause();
        }
        return cause;
    }
}
