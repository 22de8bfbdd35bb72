/*
 * Empties the first and second collections of a record's data in place, leaving the record object
 * itself untouched.
 */
package app.model;

import engine.RecordData;

public class RecordCleaner
        extends SessionRecord {
    public static void clear(SessionRecord record) {
        RecordData data = record.data;
        data.first.clear();
        data.second.clear();
    }
}
