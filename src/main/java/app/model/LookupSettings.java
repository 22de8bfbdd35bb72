package app.model;

import engine.RecordData;
import engine.WrappedList;

import java.util.List;

/**
 * A list of the engine's records seen as ResolvedName items.
 */
public final class LookupSettings extends WrappedList {
    public LookupSettings(List list, boolean readOnly) {
        super(list, readOnly);
    }

    /**
     * wrapItem and unwrapItem are inverses: a RecordData becomes a ResolvedName and back again.
     */
    @Override
    public Object wrapItem(Object item) {
        return new ResolvedName((RecordData) item);
    }

    @Override
    public Object unwrapItem(Object item) {
        return ((ResolvedName) item).data;
    }
}
