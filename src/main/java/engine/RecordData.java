package engine;

/**
 * One named record of the engine: its name in first, its value in second.
 */
public class RecordData implements Cloneable {
    public final StringValue first;
    public final StringValue second;
    public int type;
    public int flags;

    public RecordData() {
        this(null, null, 0, 0);
    }

    public RecordData(String name, String value, int type, int flags) {
        this.first = new StringValue(name);
        this.second = new StringValue(value);
        this.type = type;
        this.flags = flags;
    }

    @Override
    public Object clone() {
        return new RecordData(first.getValue(), second.getValue(), type, flags);
    }
}
