package engine;

/**
 * An engine failure with its code: ACS error messages are 1000 plus their error code,
 * failures before or outside the exchange are below 1000.
 */
public class EngineException extends RuntimeException {
    public final int code;

    public EngineException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }
}
