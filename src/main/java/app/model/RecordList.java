/*
 * Presents engine RecordData lists as SessionRecord objects: wrapItem and unwrapItem convert
 * between the two, and unwrap reads a record's data directly. Bulk adds insert clones of the given
 * records rather than the records themselves. Cloning builds a new list over a Vector of cloned
 * data with the same read-only setting. Both addAll forms, when read-only, throw before touching
 * the list.
 */
package app.model;

import engine.RecordData;
import engine.WrappedList;

import app.util.StringDecoder;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class RecordList
        extends WrappedList
        implements Cloneable {
    public RecordList(List list, boolean readOnly) {
        super(list, readOnly);
    }

    public RecordData unwrap(SessionRecord record) {
        return record.data;
    }

    @Override
    public boolean addAll(Collection collection) {
        // Appending is inserting at the current end.
        return addAll(super.size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        if (this.readOnly) {
            throw new UnsupportedOperationException(StringDecoder.decodeShifted("", -22));
        }

        // Stays false only for an empty collection, so adding nothing reports no change.
        boolean changed = false;
        for (Iterator i = collection.iterator(); i.hasNext(); ) {
            changed = true;
            // The index advances after each insertion so items keep their order; two records added
            // at index 3 land at 3 and 4.
            int next = index + 1;
            Object item = i.next();
            try {
                add(index, ((SessionRecord) item).clone());
                index = next;
            } catch (CloneNotSupportedException e) {
                // the element that failed to clone is added as it is
                add(index, item);
                index = next;
            }
        }
        return changed;
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        Vector r = new Vector();
        for (int i = 0; i < super.size(); i++) {
            // Each element is cast to SessionRecord and unwrapped, and the clone of its data goes
            // into the new backing Vector.
            r.add(unwrap((SessionRecord) get(i)).clone());
        }
        return new RecordList(r, this.readOnly);
    }

    @Override
    public Object wrapItem(Object item) {
        RecordData data = (RecordData) item;
        return new SessionRecord(data);
    }


    @Override
    public Object unwrapItem(Object item) {
        SessionRecord record = (SessionRecord) item;
        return unwrap(record);
    }
}
