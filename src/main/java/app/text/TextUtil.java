package app.text;

import app.packet.PacketWriter;
import app.packet.WriteException;
import app.util.StringDecoder;

import java.util.Hashtable;

public class TextUtil {
    public static int sumInts(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    public static int storeAndSum(String key, int keyLen, Hashtable table, Integer tableKey, int a, int b) {
        table.put(tableKey, StringDecoder.decode(key, keyLen));
        return a + b;
    }

    public static long multiplyAdd(long a, long b, long c, long d) {
        return a * b * c + d;
    }

    public static Integer storeAndReturn(String key, int keyLen, Hashtable table, Integer tableKey, int value) {
        table.put(tableKey, StringDecoder.decode(key, keyLen));
        return value;
    }

    public static String appendLookupInt(int key, String text, StringBuilder builder) {
        return builder.append(StringDecoder.decodeKeyed(key, text)).toString();
    }

    public static String appendLookupString(String key, int keyLen, StringBuilder builder) {
        return builder.append(StringDecoder.decode(key, keyLen)).toString();
    }

    public static String appendBoth(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static StringBuilder appendLookupThenSuffix(int key, String text, StringBuilder builder, String suffix) {
        return builder.append(StringDecoder.decodeKeyed(key, text)).append(suffix);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static void writeEncoded(String key, int base, boolean encode, int keyLen, PacketWriter writer) throws WriteException {
        String encoded = StringDecoder.decode(key, base);
        Boolean flag = encode;
        writer.write(PacketWriter.encode(encoded, keyLen));
    }

    public static byte[] encodeBytes(String key, int base, boolean encode, int keyLen) {
        String encoded = StringDecoder.decode(key, base);
        Boolean flag = encode;
        return PacketWriter.encode(encoded, keyLen);
    }
}
