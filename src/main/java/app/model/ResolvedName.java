package app.model;

import engine.RecordData;

/**
 * A named value handed to the engine, such as a directory server's key or one of its CA items.
 */
public class ResolvedName {
    public RecordData data;

    /**
     * The label argument is not stored. Name, value and type go into the record, with 0 as its
     * last value.
     */
    public ResolvedName(int type, String value, String name, String label) {
        this.data = new RecordData(name, value, type, 0);
    }

    public ResolvedName(RecordData data) {
        this.data = data;
    }
}
