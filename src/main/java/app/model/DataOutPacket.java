/*
 * An event carrying one outgoing packet in its public data bytes.
 */
package app.model;

import java.util.EventObject;

public class DataOutPacket extends EventObject {
    public DataOutPacket(Object source) {
        super(source);
    }

    public byte[] data;
}
