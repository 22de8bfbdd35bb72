package app.packet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Writes encoded packets to an output stream.
 */
public class PacketWriter {
    private final OutputStream out;

    public PacketWriter(OutputStream out) {
        this.out = out;
    }

    public void write(byte[] data) throws WriteException {
        try {
            out.write(data);
        } catch (IOException e) {
            // Keeps the IOException as the cause and reuses its message.
            throw new WriteException(e);
        }
    }

    // The UTF-8 bytes of the text, zero padded or cut to the given length.
    public static byte[] encode(String text, int length) {
        // For example, encode("abc", 5) gives 61 62 63 00 00. Cutting can split a multi-byte UTF-8
        // character.
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length);
    }
}
