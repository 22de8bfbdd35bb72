package engine;

/**
 * A string property of the engine; null is stored as "".
 */
public class StringValue implements Cloneable {
    private String value = "";

    public StringValue() {
    }

    public StringValue(String value) {
        set(value);
    }

    public void set(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    public void clear() {
        value = "";
    }
}
