/*
 * Codec: the byte-level primitives of the license check. KeyLoader extends
 * this class and uses them to decode, sign-check and validate license entries.
 */
package codec;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Codec {

    private static final byte[] HEX = {
        (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F'
    };

    protected Codec() {
    }

    /**
     * Scrambles the buffer in place: even positions are XORed with the first
     * byte, odd positions with the second. Applying it twice restores the buffer.
     */
    public static void scramble(byte[] data, byte first, byte second) {
        // For example, {0x10,0x20,0x30} with first 0x01 and second 0x02 gives {0x11,0x22,0x31}.
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (i % 2 == 0) ? first : second;
        }
    }

    /**
     * Checks an HMAC-SHA256 signature over the header (optional) followed by the cipher bytes.
     *
     * @return 0 if the signature matches<br />
     *         18 if the signature, cipher or key is missing<br />
     *         19 if the signature does not match
     */
    public static int verifySignature(byte[] signature, byte[] header, byte[] cipher, byte[] key) {
        // An empty signature gets past this check, but it fails the comparison below with 19.
        if (signature == null || cipher == null || key == null || key.length == 0) {
            return 18;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // With a null header, the MAC covers the cipher bytes alone.
            if (header != null) {
                mac.update(header);
            }
            byte[] expected = mac.doFinal(cipher);
            // MessageDigest.isEqual compares without stopping early, and a signature of a
            // different length never matches.
            return MessageDigest.isEqual(expected, signature) ? 0 : 19;
        } catch (GeneralSecurityException e) {
            // Any GeneralSecurityException, such as an unavailable algorithm, counts as a
            // mismatch.
            return 19;
        }
    }

    /**
     * Returns the license type letter held in the given byte.
     */
    public static int decodeType(byte type) {
        // Masking gives the unsigned value 0-255, e.g. (byte) 0xC8 becomes 200 rather than -56.
        return type & 0xFF;
    }

    /**
     * Decodes the hex text (digits 0-9, A-F) starting at offset in place, two
     * digits per byte, up to a 0 byte or the end of the buffer; a 0 byte
     * follows the result. A bad or unpaired digit clears the buffer from offset.
     */
    public static void unpack(byte[] data, int offset) {
        int out = offset;
        // out never passes i, so writing in place never overwrites digits still to be read. For
        // example, "4142" then 0 becomes 0x41 0x42 0. Bytes after the new 0 keep their old text.
        for (int i = offset; i < data.length && data[i] != 0; i += 2) {
            int high = hexValue(data[i]);
            // An odd number of digits runs out of a low digit, so the buffer is cleared.
            int low = i + 1 < data.length ? hexValue(data[i + 1]) : -1;
            if (high < 0 || low < 0) {
                Arrays.fill(data, offset, data.length, (byte) 0);
                return;
            }
            data[out++] = (byte) ((high << 4) | low);
        }
        if (out < data.length) {
            data[out] = 0;
        }
    }

    /**
     * Returns at most length bytes from offset as text, stopping at a 0 byte
     * or the end of the buffer.
     */
    public static String toText(byte[] data, int offset, int length) {
        // The end is clamped so that an overlong length stops at the end of the buffer.
        int end = Math.min(data.length, offset + length);
        int stop = offset;
        while (stop < end && data[stop] != 0) {
            stop++;
        }
        // ISO-8859-1 maps each byte to exactly one char.
        return new String(data, offset, stop - offset, StandardCharsets.ISO_8859_1);
    }

    /**
     * Validates a decoded license entry. Timed licenses carry their start date
     * (month, day, year in bytes 6-11) and their length in days (bytes 12-13).
     *
     * @return 0 if valid<br />
     *         9 if a timed license is outside its period<br />
     *         18 if the entry is missing or malformed
     */
    public static int validate(byte[] license) {
        // Bytes 0-13 must be present, and a first byte of 0 means no entry.
        if (license == null || license.length < 14 || license[0] == 0) {
            return 18;
        }
        // Only types 'T' and 'E' are checked against a period. Every other type passes here.
        if (isTimedType(license[5])) {
            int month = digits(license, 6, 2);
            int day = digits(license, 8, 2);
            int year = digits(license, 10, 2);
            int count = digits(license, 12, 2);
            if (month < 0 || day < 0 || year < 0 || count < 0) {
                return 18;
            }
            // days are approximated as 365 per year and 30 per month
            Calendar now = Calendar.getInstance();
            // For example, year 10, month 2, day 5 counts 3650+60+5=3715. A start of month 1, day
            // 20, year 10 counts 3700, so a count of 30 is valid from 3700 through 3730. Years are
            // counted from 2000. Month 1 day 31 and month 2 day 1 both count 61.
            int today = (now.get(Calendar.YEAR) - 2000) * 365
                    + (now.get(Calendar.MONTH) + 1) * 30
                    + now.get(Calendar.DAY_OF_MONTH);
            int start = year * 365 + month * 30 + day;
            // Both ends are inclusive, so a count of 0 is valid only on the start day.
            if (today < start || today > start + count) {
                return 9;
            }
        }
        return 0;
    }

    /**
     * Returns the 8 character id of this host: the hash of its name as upper case hex.
     */
    public static String hostId() {
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // Every failed lookup falls back to the same name, and so to the same id.
            name = "localhost";
        }
        // For example, hash 255 gives "000000FF". A negative hash prints in two's complement, e.g.
        // -1 gives "FFFFFFFF".
        return String.format(Locale.ROOT, "%08X", name.hashCode());
    }

    /**
     * Returns the version a decoded license reports (four digits in bytes 14-17), or 0 if it has none.
     */
    public static int readVersion(byte[] license) {
        // A null entry, a short entry or non-digits in bytes 14-17 all read as version 0.
        int version = license == null ? -1 : digits(license, 14, 4);
        return version < 0 ? 0 : version;
    }

    /**
     * Returns true for the license types limited to a minimum version.
     */
    public static boolean isLimitedType(int type) {
        // Takes an int so the result of decodeType can be passed in directly.
        return type == 'S' || type == 'G';
    }

    /**
     * Returns true for the license types bound to a level (bytes 6-7).
     */
    public static boolean isLevelType(byte type) {
        return type == 'F' || type == 'C';
    }

    /**
     * Returns true for the license types valid for a period of days.
     */
    public static boolean isTimedType(byte type) {
        return type == 'T' || type == 'E';
    }

    /**
     * Encrypts the input for the given host with AES/CTR under the key and
     * writes it as hex text into out, followed by a 0 byte. The input is zero
     * padded or cut to fill out.
     */
    public static void encrypt(byte[] out, byte[] in, byte[] host, byte[] key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // Keeps the first 16 bytes of each SHA-256 digest, giving an AES-128 key and a 16-byte
            // counter block.
            byte[] aesKey = Arrays.copyOf(sha.digest(key), 16);
            byte[] iv = Arrays.copyOf(sha.digest(host), 16);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            // out holds two hex digits per byte plus the 0 byte, so a 33-byte out seals 16 input
            // bytes. CTR needs no padding. out must have at least one byte.
            byte[] sealed = cipher.doFinal(Arrays.copyOf(in, (out.length - 1) / 2));
            for (int i = 0; i < sealed.length; i++) {
                out[i * 2] = HEX[(sealed[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[sealed[i] & 0x0F];
            }
            out[sealed.length * 2] = 0;
        } catch (GeneralSecurityException e) {
            // Turns the checked exception into an unchecked one for callers.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only upper-case A-F are accepted. Lower-case letters count as bad digits.
     */
    private static int hexValue(byte digit) {
        if (digit >= (byte) '0' && digit <= (byte) '9') {
            return digit - (byte) '0';
        }
        if (digit >= (byte) 'A' && digit <= (byte) 'F') {
            return digit - (byte) 'A' + 10;
        }
        return -1;
    }

    // The decimal value of count digits from offset, or -1 if any is missing or not a digit.
    private static int digits(byte[] data, int offset, int count) {
        if (offset + count > data.length) {
            return -1;
        }
        int value = 0;
        for (int i = offset; i < offset + count; i++) {
            if (data[i] < (byte) '0' || data[i] > (byte) '9') {
                return -1;
            }
            // For example, "0315" gives 315.
            value = value * 10 + data[i] - (byte) '0';
        }
        return value;
    }
}
