/*
 * An event carrying one incoming packet in its public data bytes.
 */
package app.model;

import java.util.EventObject;

public class DataInPacket extends EventObject {
    public DataInPacket(Object source) {
        super(source);
    }

    public byte[] data;
}
