package engine;

import java.util.AbstractList;
import java.util.List;

/**
 * A list view over one of the engine's lists that wraps each item on the way out and unwraps it on the way in.
 */
public abstract class WrappedList extends AbstractList {
    public final List backing;
    public final boolean readOnly;

    public WrappedList(List backing, boolean readOnly) {
        this.backing = backing;
        this.readOnly = readOnly;
    }

    public abstract Object wrapItem(Object item);

    public abstract Object unwrapItem(Object item);

    @Override
    public Object get(int index) {
        return wrapItem(backing.get(index));
    }

    @Override
    public int size() {
        return backing.size();
    }

    @Override
    public Object set(int index, Object item) {
        checkWritable();
        return wrapItem(backing.set(index, unwrapItem(item)));
    }

    @Override
    public void add(int index, Object item) {
        checkWritable();
        backing.add(index, unwrapItem(item));
    }

    @Override
    public Object remove(int index) {
        checkWritable();
        return wrapItem(backing.remove(index));
    }

    private void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException("read-only list");
        }
    }
}
