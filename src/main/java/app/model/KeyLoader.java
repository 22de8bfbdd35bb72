/*
 * Checks license data against built-in keys and reports each problem as a numeric code or as a
 * RuntimeException message. verify turns hex text into bytes and checks the signature using the
 * key from writeTrailer. It then branches on a decoded type byte to run host, class-name, level
 * and version checks. check runs verify and, on any failure, calls resolve. resolve uses loadEntry
 * to read a named section from a file or class-loader resource and turns loadEntry's result codes
 * into exception messages or a returned string. The static cachedPath carries the found file path
 * from one loadEntry call to the next.
 */
package app.model;

import codec.Codec;
import app.util.StringDecoder;
import app.text.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Utility class to load and manage license files.
 */
public class KeyLoader extends Codec {

    /**
     * Writes the built-in lookup key into the given buffer.
     *
     * @param licenseData buffer of at least 16 bytes
     * @param marker      when not 0 the written key is scrambled
     */
    public static void writeMarker(byte[] licenseData, int marker) {
        // Fills indices 0 to 15 in order: fourteen letters, then two digits, with pos left at 15
        // for the last byte. A buffer shorter than 16 bytes throws ArrayIndexOutOfBoundsException.
        // The bytes match writeTrailer's except the last one, so the two keys always differ.
        int pos = 0;
        licenseData[pos++] = (byte) 'P';
        licenseData[pos++] = (byte) 'L';
        licenseData[pos++] = (byte) 'A';
        licenseData[pos++] = (byte) 'C';
        licenseData[pos++] = (byte) 'E';
        licenseData[pos++] = (byte) 'H';
        licenseData[pos++] = (byte) 'O';
        licenseData[pos++] = (byte) 'L';
        licenseData[pos++] = (byte) 'D';
        licenseData[pos++] = (byte) 'E';
        licenseData[pos++] = (byte) 'R';
        licenseData[pos++] = (byte) 'K';
        licenseData[pos++] = (byte) 'E';
        licenseData[pos++] = (byte) 'Y';

        licenseData[pos++] = (byte) '0';

        licenseData[pos] = (byte) '1';

        // Scrambling is done in place by the inherited scramble with two fixed bytes. resolve
        // passes 1, so the key it hands to loadEntry is always the scrambled form.
        if (marker != 0) {
            scramble(licenseData, (byte) 'G', (byte) 'V');
        }
    }

    /**
     * Verifies the license.
     *
     * @param value
     *            the level the license must carry, 0 to skip that check
     * @param application
     *            optional class whose name is added to the expiry message
     * @param license
     *            the license as hex text; it is decoded in place
     * @return 0 if no errors<br />
     *         10 for an unknown license type<br />
     *         11 for a level mismatch<br />
     *         17 if the license is too short<br />
     *         18 if the license is missing or malformed<br />
     *         20 if the license is bound to another host<br />
     *         21 for an unsupported version<br />
     *         24 for a rejected class entry<br />
     *         or the code of the failed signature check
     * @throws RuntimeException
     *             Thrown if a limited license reports a version below 7557
     */
    public static int verify(int value, Class application, byte[] license) {
        int result;

        // verify that the license is not null
        if (license == null) {
            return 18;
        }

        // writeTrailer fills only the first 16 of these 17 bytes, so index 16 stays zero when the
        // key reaches verifySignature.
        byte[] key = new byte[17];
        writeTrailer(key, 1);

        // the license must hold at least 128 hex characters
        if (license.length - 1 >= 128) {
            {
                byte[] _expect1_ = new byte[16];
                _expect1_[0] = (byte) '0';
                _expect1_[1] = (byte) '1';
                _expect1_[2] = (byte) '2';
                _expect1_[3] = (byte) '3';
                _expect1_[4] = (byte) '4';
                _expect1_[5] = (byte) '5';
                _expect1_[6] = (byte) '6';
                _expect1_[7] = (byte) '7';
                _expect1_[8] = (byte) '8';
                _expect1_[9] = (byte) '9';
                _expect1_[10] = (byte) 'A';
                _expect1_[11] = (byte) 'B';
                _expect1_[12] = (byte) 'C';
                _expect1_[13] = (byte) 'D';
                _expect1_[14] = (byte) 'E';
                _expect1_[15] = (byte) 'F';
                byte a1, a2;

                // convert the hex text to bytes in place; a bad digit clears the buffer
                for (int i = 0; i < 64; i++) {
                    // Decoding writes byte i back into the same array. This works because
                    // character 2i is read before byte i is written, and character 2i+1 lies past
                    // i for i at least 1; for i equal to 0, index 1 is still untouched. Example:
                    // "3F" gives 3 shifted left by 4, which is 48, plus 15, for 63. Only '0' to
                    // '9' and uppercase 'A' to 'F' are accepted.
                    a1 = license[i * 2];
                    if (a1 >= (byte)'0' && a1 <= (byte)'9') {
                        license[i] = (byte) ((a1 - (byte) '0') << 4);
                    } else if (a1 >= (byte)'A' && a1 <= (byte)'F') {
                        license[i] = (byte) (((a1 - (byte) 'A') + 10) << 4);
                    } else {
                        // A bad digit zeroes the first 128 bytes, so license[0] becomes 0 and the
                        // check below returns 18. A valid license whose first pair is "00" takes
                        // that same path.
                        for (int j = 0; j < 128; j++) {
                            license[j] = 0;
                        }
                        break;
                    }

                    a2 = license[i * 2 + 1];
                    if (a2 >= (byte)'0' && a2 <= (byte)'9') {
                        license[i] += a2 - (byte)'0';
                    } else if (a2 >= (byte)'A' && a2 <= (byte)'F') {
                        license[i] += (a2 - (byte)'A') + 10;
                    } else {
                        for (int j = 0; j < 128; j++) {
                            license[j] = 0;
                        }
                        break;
                    }
                }
            }
            // Byte 64 is zeroed so that the 64 decoded bytes end in a terminator.
            license[64] = 0;
            if (license[0] == 0) {
                result = 18;
            } else {
                // The decoded bytes are split into three parts. Bytes 0 to 39 form the signature
                // and bytes 40 to 48 the header. Bytes 50 to 61 fill the first twelve bytes of
                // cipher, whose last four stay zero. Byte 49 is never copied. Any nonzero code
                // from verifySignature becomes the result.
                byte[] signature = new byte[40];
                byte[] header = new byte[9];
                byte[] cipher = new byte[16];

                for (int i = 0; i < 40; i++) {
                    signature[i] = license[i];
                }
                for (int i = 40; i < 49; i++) {
                    header[i - 40] = license[i];
                }
                for (int i = 50; i < 62; i++) {
                    cipher[i - 50] = license[i];
                }

                result = verifySignature(signature, header, cipher, key);
                if (result == 0) {
                    // The type character is decodeType of byte 5. 'X' is bound to a host, 'Z' goes
                    // straight to validate, 'V', 'A', 'B' and 'D' get a class-name check, and 'F'
                    // and 'C' get a level check. Any other type gives 10.
                    char sType = (char) decodeType(license[5]);
                    if (sType == 'X') {
                        // host-bound license: the stored host id must match
                        byte[] licenseContent = hostId().getBytes();

                        // Compares the first 8 bytes of the host id with decoded bytes 40 to 47.
                        // The first mismatch gives 20. A host id shorter than 8 bytes throws
                        // ArrayIndexOutOfBoundsException.
                        for (int c = 0; c < 8; c++) {
                            if (licenseContent[c] != license[40 + c]) {
                                result = 20;
                                break;
                            }
                        }

                        if (result == 0) {
                            result = validate(license);
                        }
                    } else if (sType == 'Z') {
                        result = validate(license);
                    } else if (sType == 'V' || sType == 'A' || sType == 'B' || sType == 'D') {
                        // Copies the 40 signature bytes plus a zero terminator and unpacks the
                        // copy in place, leaving the license untouched. The copy is turned into
                        // text and compared with a decoded name; equality gives 24.
                        byte[] dest2 = new byte[41];
                        System.arraycopy(license, 0, dest2, 0, 40);
                        dest2[40] = 0;
                        unpack(dest2, 0);
                        String className = toText(dest2, 0, dest2.length - 1);
                        if (className.equals(StringDecoder.decode(3, ""))) {
                            result = 24;
                        }
                    } else if (sType == 'F' || sType == 'C') {
                        if (value != 0) {
                            // The level is two ASCII digits at bytes 6 and 7. For example, '0' and
                            // '7' give 0 times 10 plus 7, which is 7. A value of 0 skips the
                            // check, so the result stays 0.
                            int value2 = (license[6] - (byte) '0') * 10 + license[7] - (byte) '0';
                            if (value != value2) {
                                result = 11;
                            } else {
                                result = 0;
                            }
                        }
                    } else {
                        result = 10;
                    }
                }
            }
        } else {
            result = 17;
        }

        // Verify the version number...
        if (result == 0) {
            // A valid license passes only if byte 5 decodes to 'V' or byte 3 decodes to '2'.
            // Otherwise the result becomes 21, even after every earlier check passed.
            if ((char) decodeType(license[5]) == 'V' ||
                (char) decodeType(license[3]) == '2') {
                result = 0;
            } else {
                result = 21;
            }
        }

        // limited license types must report a version of at least 7557
        if (result == 0) {
            // This branch throws instead of returning a code, so callers such as check and
            // loadEntry get the exception straight through. The reported letter is 'A' plus 13,
            // which is 'N'. The message joins the decoded fragments with the version, the 7557
            // minimum, that letter and the host id.
            if (isLimitedType(decodeType(license[5])) &&
                7557 > readVersion(license)) {
                int expired = 13;
                int version = readVersion(license);
                char code = (char) ('A' + expired);
                String host = hostId();
                String message = StringDecoder.decodeKeyed("", 1521);
                if (application != null) {
                    message = message + StringDecoder.decodeKeyed("", 84)
                            + application.getName()
                            + StringDecoder.decodeKeyed("", 6);
                }
                throw new RuntimeException(message
                        + StringDecoder.decodeKeyed("", -58) + version
                        + StringDecoder.decodeKeyed("", 203) + 7557
                        + StringDecoder.decodeKeyed("", 5) + code
                        + StringDecoder.decodeKeyed("", 25) + host
                        + StringDecoder.decodeKeyed("", -27));
            }
        }

        return result;
    }
    
    /**
     * Remove the initial and last unwanted characters from a String
     * 
     * 
     * @param s
     *            The String
     * @param c
     *            a String with the characters to remove
     * 
     * @return the correct String
     */
    public static String trimChars(String s, String c) {
        // min moves forward past leading characters that appear in c. max then moves back past
        // trailing ones but never below min, so a string made only of such characters becomes
        // empty. Example: trimChars("  ab ", " ") stops with min at 2 and max at 4 and returns
        // "ab". When nothing is trimmed, the same String object is returned.
        char[] chars = s.toCharArray();
        int max = chars.length;
        int min = 0;
        for (; min<max; min++) {
            if (c.indexOf(chars[min])==-1) {
                break;
            }
        }
        for (; min<max; max--) {
            if (c.indexOf(chars[max-1])==-1) {
                break;
            }
        }
        return ((min > 0) || (max < chars.length)) ? s.substring(min, max) : s;
    }

    /**
     * A null folder stays null, which verify reports as 18. Any nonzero result sends the request
     * on to resolve with allow set to true, and resolve's return value is thrown away. Any
     * exception from resolve, including its own RuntimeException, is rethrown as a new
     * RuntimeException carrying only the message. Exceptions thrown by verify are not caught here.
     */
    public static void check(int value, Class callerClass, String licenseLoaderFolder) {
        byte[] s = licenseLoaderFolder == null ? null : (licenseLoaderFolder+"").getBytes();
        int result= verify(value, callerClass, s);
        if (result != 0) {
            try {
                resolve(value, callerClass, new int[1], new String[1], true);
            } catch (Exception ex) {
                RuntimeException e = new RuntimeException(ex.getMessage());
                throw e;
            }
        }
    }

    /**
     * Resolve a license. Looks up the license entry for the requested level and
     * throws a RuntimeException describing the problem if none is valid.
     *
     * @param level
     *            the level the entry must carry, or -1 for the default entry
     * @param application
     *            optional class whose name is added to error messages
     * @param variable
     *            receives the result code in its first element
     * @param text
     *            receives the license text in its first element
     * @param allow
     *            when false, a summary of the remaining days or the license
     *            text is returned; when true, the license text encrypted for
     *            this host
     * @return the licensee information, or null if it does not apply
     * @throws RuntimeException
     *             thrown if no valid license entry is found
     */
    public static String resolve(int level, Class application, int[] variable, String[] text, boolean allow) throws
            Exception {
        
        // elements starts the error text. When application is given, a separator and the class
        // name are added through TextUtil, and a decoded suffix always follows.
        String elements = StringDecoder.decode(195, "");
        
        if (application != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(elements);
            builder.append(StringDecoder.decode(120, ""));
            builder.append(application.getName());
            elements = TextUtil.appendLookupInt(5, "", builder);
        }

        elements += StringDecoder.decode(3025, "");

        byte[] licenseData = null;
        licenseData = new byte[16];
        // The lookup key comes from writeMarker with scrambling on. loadEntry uses it as fullKey
        // for every signature check.
        KeyLoader.writeMarker(licenseData, 1);
        
        byte[][] licenseContent = new byte[1][];
        // With level -1, one fixed entry is loaded and its code is kept as is. Otherwise the
        // default entry is loaded. If it is a level type whose two-digit level differs, the entry
        // named location plus level is tried. Example: level 3 and a default entry carrying 05
        // lead to loading location+"3". If that entry carries 03 the result is 0; if it is
        // missing, loadEntry's 6 becomes 11.
        if (level==-1) {
            variable[0]=loadEntry(StringDecoder.decode(-76, ""), licenseData, level, text, licenseContent);
        } else {
            String location = StringDecoder.decode(28, "");
            int code = loadEntry(location, licenseData, level, text, licenseContent);
            if (code==0 && licenseContent[0] != null && isLevelType(licenseContent[0][5])) {
                int m = (((licenseContent[0][6] - (byte)'0') *10) + licenseContent[0][7]-(byte)'0');
                if (level != m) {
                    // fall back to the entry named after the requested level
                    code = loadEntry(location + "" + level, licenseData, level, text, licenseContent);
                    if (code != 0) {
                        if (code == 6) {
                            code = 11;
                        }
                    } else if (!isLevelType(licenseContent[0][5])) {
                        code = 10;
                    } else {
                        m = (((licenseContent[0][6] - (byte)'0') *10) + licenseContent[0][7]-(byte)'0');
                        if (level == m) {
                            code = 0;
                        } else {
                            code = 11;
                        }
                    }
                } else {
                    code = 0;
                }
            }
            variable[0] = code;
        }

        // Any nonzero code ends in a RuntimeException. Codes 8, 9 and 14 get their own texts, and
        // 14 adds the stored version and the 7557 minimum. The code letter is variable[0] plus
        // 'A', so 8 becomes 'I', and the host id is added at the end.
        if (variable[0] != 0) {
            String message;
            switch (variable[0]) {
                case 8:
                    message = TextUtil.appendLookupInt(6, "", new StringBuilder().append(elements));
                    break;
                case 9:
                    message = TextUtil.appendLookupInt(134, "", new StringBuilder().append(elements));
                    break;
                case 14: {
                    int version = readVersion(licenseContent[0]);
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(elements);
                    buffer.append(StringDecoder.decode(54, ""));
                    buffer.append(version);
                    buffer.append(StringDecoder.decode(6, ""));
                    buffer.append(7557);
                    message = TextUtil.appendLookupInt(110, "", buffer);
                    break;
                }
                default:
                    message = TextUtil.appendLookupInt(2115, "", new StringBuilder().append(elements));
                    break;
            }
            char code = (char) (variable[0] + 'A');
            String host = hostId();
            throw new RuntimeException(TextUtil.appendLookupInt(127, "",
                    TextUtil.appendLookupThenSuffix(3, "",
                            TextUtil.newBuilder(message).append(StringDecoder.decode(2499, "")).append(code),
                            host)));
        }
        // When allow is false, timed types return a remaining-days text and every other type
        // returns the raw entry in text[0].
        if (!allow) {
            if (isTimedType(licenseContent[0][5])) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(StringDecoder.decode(78, ""));
                // da is the same array as licenseContent[0], so zeroing its last byte and
                // unpacking change the loaded content itself. The type is checked again on the
                // unpacked byte.
                byte[] da = licenseContent[0];
                da[da.length - 1] = 0;
                unpack(da, 0);
                int remaining;
                if (isTimedType(da[5])) {
                    // days are approximated as 365 per year and 30 per month
                    int count = (da[12] - (byte)'0') * 10 + da[13] - (byte)'0';

                    Calendar newDate = Calendar.getInstance();
                    int y = (newDate.get(Calendar.YEAR) - 2000) *
                            365;
                    int m = (newDate.get(Calendar.MONTH) + 1) * 30;
                    int d = newDate.get(Calendar.DAY_OF_MONTH);
                    int dateRgt = y + m + d;

                    y = ((da[10] - (byte)'0') * 10 + da[11] - (byte)'0') * 365;
                    m = ((da[6] - (byte)'0') * 10 + da[7] - (byte)'0') * 30;
                    d = (da[8] - (byte)'0') * 10 + da[9] - (byte)'0';
                    int dateLft = y + m + d;
                    int dateEnd = dateLft + count;

                    if (dateRgt <= dateEnd && dateRgt >= dateLft) {
                        remaining = dateEnd - dateRgt;
                    } else {
                        remaining = 0;
                    }
                } else {
                    remaining = 0;
                }
                buffer.append(remaining);
                buffer.append(StringDecoder.decode(38, ""));
                return buffer.toString();
            }
            return text[0];
        }
        // When allow is true, timed types return null. Only the raw type bytes F, V, Z, A, B, C
        // and D lead to encryption; all others return null. Unlike verify, these checks use the
        // raw byte 5 rather than decodeType.
        if (isTimedType(licenseContent[0][5])) {
            return null;
        }
        char licenseType = (char)licenseContent[0][5];
        boolean mustDecode = (licenseType == 'F' || licenseType == 'V' || licenseType == 'Z' ||
                              licenseType == 'A' || licenseType == 'B' || licenseType == 'C' ||
                              licenseType == 'D');
        if (!mustDecode) {
            return null;
        }
        // The signature key from writeTrailer is scrambled and used with the host id to encrypt
        // the entry text plus a decoded suffix into the 129-byte buffer. The first 128 bytes are
        // returned as text.
        byte[] fullKey = new byte[16];
        KeyLoader.writeTrailer(fullKey, 1);
        byte[] publicKey = new byte[129];
        StringBuilder pI = new StringBuilder();
        pI.append(text[0]).append(StringDecoder.decode(5, ""));
        encrypt(publicKey, pI.toString().getBytes(), hostId().getBytes(), fullKey);
        return toText(publicKey, 0, 128);
    }

    /**
     * Writes the built-in signature key into the given buffer.
     *
     * @param licenseData buffer of at least 16 bytes
     * @param marker      when not 0 the written key is scrambled
     */
    public static void writeTrailer(byte[] licenseData, int marker) {
        // The layout matches writeMarker except for the final digit. verify and resolve use this
        // key for signature checks and encryption, not for lookup.
        int pos = 0;
        licenseData[pos++] = (byte) 'P';
        licenseData[pos++] = (byte) 'L';
        licenseData[pos++] = (byte) 'A';
        licenseData[pos++] = (byte) 'C';
        licenseData[pos++] = (byte) 'E';
        licenseData[pos++] = (byte) 'H';
        licenseData[pos++] = (byte) 'O';
        licenseData[pos++] = (byte) 'L';
        licenseData[pos++] = (byte) 'D';
        licenseData[pos++] = (byte) 'E';
        licenseData[pos++] = (byte) 'R';
        licenseData[pos++] = (byte) 'K';
        licenseData[pos++] = (byte) 'E';
        licenseData[pos++] = (byte) 'Y';

        licenseData[pos++] = (byte) '0';
        licenseData[pos] = (byte) '2';

        if (marker != 0) {
            scramble(licenseData, (byte) 'G', (byte) 'V');
        }
    }    

    /**
     * Shared by every loadEntry call and reused as long as the named file still exists. It is set
     * back to null whenever path discovery fails.
     */
    public static String cachedPath;

    /**
     * Reads the section named by location and stores its main entry in f[0] and its unpacked bytes
     * in pl[0]. It returns 6 for a missing source, section or entry, 7 when the unpacked first
     * byte is zero, and 10 for an unlisted type. It returns 8 for a missing host entry or a failed
     * signature, and 21 or 14 for version problems. Otherwise it returns validate's result, or 0
     * early when an embedded license passes verify.
     */
    public static int loadEntry(String location, byte[] fullKey,
                   int value,
                   String[] f,
                   byte[][] pl) throws IOException {
        // The '*' marker means no host binding; it is kept only for types B and Z.
        byte[] pI= new byte[20];
        pI[0]=(byte)'*';
        pI[1]=(byte)0;

        String fileLocation=null;
        // The path is tried in this order: the cached path if its file exists, then a path derived
        // from this class's own resource URL, then a directory named by a system property. If all
        // fail, the result is null.
        if (cachedPath!=null && new File(cachedPath).exists()) {
            fileLocation = cachedPath;
        } else {
            KeyLoader instance = new KeyLoader();
            Class c = instance.getClass();
            StringBuilder builder;
            String path = c.getName();
            path = path.replace('.', '/');
            builder = new StringBuilder();
            builder.append("");
            builder.append(path);
            builder.append(StringDecoder.decodeKeyed("", 4 + 11));

            String strPath = builder.toString();
            // A null URL means the class's resource cannot be found, so no file path is derived.
            URL url = c.getResource(strPath);
            if (url == null) {
                cachedPath = null;
            } else {
                String path2 = url.getFile();
                int l = 0;
                if (Integer.parseInt("0")!=0) {
                    path2 = null;
                    l++;
                }
                String prefix = StringDecoder.decodeKeyed("", -5);
                // When the URL file starts with the decoded prefix, the first five characters are
                // dropped from the substring taken below.
                if (path2.startsWith(prefix)) {
                    l = 5;
                }
                int end = path2.indexOf("");
                if (end < 0) {
                    end = path2.length();
                }
                // The end of the directory part is found by searching back for two decoded
                // markers, then for the resource path itself. If none is found, the whole length
                // is used.
                end = path2.lastIndexOf(StringDecoder.decodeKeyed("", 5), end);
                if (end < 0) {
                    end = path2.lastIndexOf(StringDecoder.decodeKeyed("", 6), path2.length());
                }
                if (end < 0) {
                    end = path2.lastIndexOf(strPath, path2.length());
                }
                if (end < 0) {
                    end = path2.length();
                }
                int begin = path2.lastIndexOf("", end);
                if (begin < 0) {
                    cachedPath = null;
                } else {
                    String rawpath = path2.substring(l, begin);
                    StringBuilder b = new StringBuilder();
                    b.append(rawpath);
                    b.append(StringDecoder.decodeKeyed("", 1833));

                    // Percent escapes from the URL are decoded before the existence check, and
                    // only a file that exists is cached.
                    File file = new File(URLDecoder.decode(b.toString()));    // use default encoding
                    if (file.exists()) {
                        cachedPath = file.getAbsolutePath();
                    } else {
                        path2 = "";
                        path2 = StringDecoder.decodeKeyed(path2, -63);
                        // When the property is set, a separator is added if missing, and a decoded
                        // subpath is resolved under that directory. A missing property or file
                        // leaves cachedPath null.
                        String localPath = System.getProperty(path2);
                        if ( localPath != null) {
                            if (!localPath.endsWith(File.separator) ) {
                                localPath = TextUtil.newBuilder(localPath).append(File.separator).toString();
                            }

                            b = new StringBuilder();
                            b.append(localPath);
                            b.append(StringDecoder.decodeKeyed("", 189));
                            b.append(File.separator);
                            b.append(StringDecoder.decodeKeyed("", 1647));
                            file = new File(URLDecoder.decode(b.toString()));    // use default encoding

                            if (file.exists()) {
                                cachedPath = file.getAbsolutePath();
                            } else {
                                cachedPath = null;
                            }
                        } else {
                            cachedPath = null;
                        }
                    }
                }
            }
            fileLocation = cachedPath;
        }

        InputStreamReader r;
        if (fileLocation == null) {
            // fall back to the resource bundled with the class loader
            ClassLoader cloader = KeyLoader.class.getClassLoader();
            if (cloader == null) {
                r = null;
            } else {
                InputStream is = cloader.getResourceAsStream(StringDecoder.decode(121, ""));
                if (is==null) {
                    r = null;
                } else {
                    r = new InputStreamReader(is);
                }
            }
        } else {
            // A file removed after the existence check makes FileReader throw, and the IOException
            // propagates to the caller.
            r = new FileReader(fileLocation);
        }

        if (r == null) {
            return 6;
        }

        Hashtable props = new Hashtable();
            
        BufferedReader br = new BufferedReader(r);
        try {
            String line;
            StringBuilder temp = new StringBuilder();
            // The section header is a decoded prefix plus location. The integer division 1321 /
            // 225 gives 5, because 225 times 5 is 1125 with 196 left over.
            String prefix = StringDecoder.decodeKeyed("", 1321 / 225);
            if (Integer.parseInt("0")==0) temp = temp.append(prefix).append(location);
            String key = temp.append("").toString();
            // skip to the section header, then read its entries up to the first empty line
            do {
                line = br.readLine();
            } while (line != null && !line.equals(key));

            if (line == null) {
                return 6;
            }

            // Each line is split at p and stored with both sides trimmed. A later duplicate key
            // replaces an earlier one.
            while ((line = br.readLine()) != null && line.length()>0) {
                int p = line.indexOf("");
                String var =null;
                if (Integer.parseInt("0")==0) var = line.substring(0, p);
                String var_val=null;
                if (Integer.parseInt("0")==0) var_val= line.substring(p + 1);
                props.put(trimChars(var, ""), trimChars(var_val, ""));
            }
        } finally {
            // The reader is closed even when the missing-section return above leaves the try block
            // early.
            br.close();
        }
        
        if (!props.containsKey("")) {
            return 6;
        }
        // The entry's bytes are unpacked in place, so pl[0] holds decoded content while f[0] keeps
        // the original text.
        f[0] = (String) props.get("");
        pl[0] = (f[0] + "").getBytes();
        unpack(pl[0], 0);
        if (pl[0][0] == 0) {
            return 7;
        }
        // The accepted set is checked on the raw byte 5, not on decodeType, and holds fourteen
        // letters. Any other letter gives 10.
        char sType = (char)pl[0][5];
        boolean mustDecode = (sType == 'M' ||
                              sType == 'P' ||
                              sType == 'V' ||
                              sType == 'X' ||
                              sType == 'Z' ||
                              sType == 'S' ||
                              sType == 'T' ||
                              sType == 'A' ||
                              sType == 'B' ||
                              sType == 'C' ||
                              sType == 'D' ||
                              sType == 'E' ||
                              sType == 'F' ||
                              sType == 'G');
        if (!mustDecode) {
            return 10;
        }
        // When an embedded license is present, it is checked with verify at the requested level
        // and without an application. Success returns 0 at once and skips the host and signature
        // checks below. Failure falls through to them. A RuntimeException from verify's version
        // check propagates out of loadEntry.
        if (props.containsKey(StringDecoder.decodeKeyed("", 66))) {
            String parameter = (String) props.get(StringDecoder.decodeKeyed("", 1175));
            byte[] start;
            if (parameter!=null) {
                start = (parameter+"").getBytes();
            } else {
                start=null;
            }
            if (verify(value, null, start) == 0) {
                return 0;
            }
        }
        // Types B and Z use the '*' marker, so their signature entry is looked up under a fixed
        // key. Every other type uses the first 8 bytes of the host id as the key.
        if (sType == 'B' ||
            sType == 'Z') {
            pI[0] = (byte)'*';
            pI[1] = (byte)0;
        } else {
            pI = KeyLoader.hostId().getBytes();
        }

        byte[] license = null;
        
        try {
            // A missing entry, or any exception while building the key or reading it, returns 8.
            String target = toText(pI, 0, 8);

            if (target.charAt(0) == '*') {
                target = "";
            }
            String s = (String) props.get(target);
            if (s == null) {
                return 8;
            }

            StringBuilder c = new StringBuilder();
            c.append(s);
            c.append("");
            license = c.toString().getBytes();
        } catch (Exception ex) {return 8;}

        int l;
        // The '*' marker sends a null header to verifySignature; otherwise the host id bytes serve
        // as the header.
        if (pI[0] == (byte) '*') {
            l = verifySignature(pl[0], null, license, fullKey);
        } else {
            l = verifySignature(pl[0], pI, license, fullKey);
        }

        // Verify the version number...
        if (l == 0) {
            // This is the same version rule as in verify, but a failure returns 21 here instead of
            // setting a result.
            if ((char) decodeType(pl[0][5]) == 'V' || (char) decodeType(pl[0][3]) == '2') {
                l = 0;
            } else {
                return 21;
            }
        }

        // limited license types must report a version of at least 7557
        if (l == 0) {
            // This path returns 14 where verify would throw. resolve turns 14 into a message that
            // shows the stored version and the minimum.
            if (isLimitedType(decodeType(pl[0][5])) &&
                    7557 > readVersion(pl[0])) {
                return 14;
            }
        }

        // Every nonzero signature result becomes 8, so callers cannot tell signature failures
        // apart. validate decides the final code.
        if (l != 0) {
            return 8;
        }
        return validate(pl[0]);
    }


}
