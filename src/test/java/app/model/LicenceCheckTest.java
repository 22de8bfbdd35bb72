/*
 * Checks that KeyLoader.verify and SessionWrapper refuse each sample licence, and that
 * Codec.verifySignature is an HMAC-SHA256 check over header followed by cipher. Each licence is
 * paired with a different SessionWrapper call. Each call must throw a plain RuntimeException with
 * a fixed message and leave licenseChecked false and context null.
 */
package app.model;

import static org.junit.Assert.*;

import codec.Codec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    /**
     * Lets the lambdas below throw checked exceptions.
     */
    interface Call { void run(SessionWrapper w) throws Exception; }

    /**
     * Joins n copies of s; for example, repeat("AB", 65) gives 130 characters.
     */
    static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }

    @Test
    public void everyLicenceIsRefused() {
        String message = SessionWrapper.class.getName() + "G" + Codec.hostId();
        // missing, short, malformed, forged (hex, wrong HMAC), forged again with a context
        String[] licences = {null, "0123ABCD", repeat("Z", 130), repeat("AB", 65), repeat("1F", 65)};
        // The code KeyLoader.verify must return for each licence, in the same order.
        int[] codes = {18, 17, 18, 19, 19};
        List<Call> calls = Arrays.<Call>asList(w -> w.process("x"), w -> w.submit("x"),
            w -> w.getAcsUrl(), w -> w.reset(), w -> w.start());
        for (int i = 0; i < licences.length; i++) {
            String l = licences[i];
            // The licence is passed as its bytes in the default charset, or null when it is
            // missing.
            assertEquals(l, codes[i], KeyLoader.verify(14, null, l == null ? null : l.getBytes()));
            // Only the last case supplies an application context, yet context must still be null
            // afterwards.
            SessionWrapper w = new SessionWrapper(i == 4 ? RuntimeEnvironment.getApplication() : null, l);
            try {
                // The i-th licence goes with the i-th call, so each of the five methods is tried
                // once.
                calls.get(i).run(w);
                fail(l);
            } catch (Exception e) {
                // The class must be exactly RuntimeException, not a subclass.
                assertEquals(RuntimeException.class, e.getClass());
                assertEquals(message, e.getMessage());
            }
            assertFalse(w.licenseChecked);
            assertNull(w.context);
        }
    }

    @Test
    public void signatureIsHmacSha256() throws Exception {
        byte[] key = "k".getBytes(), header = "h".getBytes(), cipher = "c".getBytes();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(header);
        byte[] signature = mac.doFinal(cipher);
        // A signature made with the same key over header then cipher gives 0.
        assertEquals(0, Codec.verifySignature(signature, header, cipher, key));
        // Flipping one bit yields 19, the same code as the forged licences above.
        signature[0] ^= 1;
        assertEquals(19, Codec.verifySignature(signature, header, cipher, key));
    }
}
