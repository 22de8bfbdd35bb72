/*
 * Holds one engine RecordData. The constructors take fresh, field-built or existing data, and
 * clone wraps a clone of that data in a new record.
 */
package app.model;

import engine.RecordData;

public class SessionRecord
        implements Cloneable {
    public RecordData data = null;

    public SessionRecord() {
        this.data = new RecordData();
    }

    public SessionRecord(String name, String value, int type, int flags) {
        this.data = new RecordData(name, value, type, flags);
    }

    public SessionRecord(RecordData data) {
        this.data = data;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return new SessionRecord((RecordData) this.data.clone());
    }
}
