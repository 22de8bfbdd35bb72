/*
 * Checks how the transaction engine reports log lines, raw packets and TLS server-authentication
 * results to a ClientEventListener during a challenge. The listener writes each event as a string
 * into events and each packet into out or in. The accept flag lets a test decide whether the
 * listener overrides the engine's verdict on a server certificate. Each test instance builds a
 * merchant activity and starts an engine through BehindCheck with that listener. The HTTPS tests
 * create a fresh self-signed key store with the JDK keytool and run a local AcsServer on it, and
 * tearDown closes that server and resets BehindCheck.
 */
package app.challenge;

import static org.junit.Assert.*;

import android.app.Activity;

import acs.AcsServer;
import app.model.SessionException;
import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientEventsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * One string per listener call, so a test can check both content and order through toString.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Packets are kept as raw bytes, and tests decode them as UTF-8 JSON.
     */
    final List<byte[]> out = new ArrayList<>(), in = new ArrayList<>();
    /**
     * When true, the listener turns a refused server certificate into an accepted one; when false,
     * it leaves the engine's verdict alone.
     */
    boolean accept;
    final ClientEventListener listener = new ClientEventListener() {
        public void fireLog(int level, String source, String message) { events.add("log " + level + " " + source); }
        public void fireDataPacketIn(byte[] data) { in.add(data); }
        public void fireDataPacketOut(byte[] data) { out.add(data); }
        public void fireSSLStatus(String message) { events.add("status"); }
        public void fireSSLServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] ok) {
            // The recorded flag is the engine's own verdict before the override, so "false" here
            // can still be followed by a completed handshake.
            events.add("auth " + subject + " " + ok[0]);
            // The OR can only turn a refusal into acceptance; a true from the engine stays true
            // even when accept is false.
            ok[0] |= accept;
        }
    };
    /**
     * Holds "protocol" for protocol errors or the error code of a runtime error; it is never
     * cleared within a test.
     */
    final List<String> errors = new ArrayList<>();
    final ChallengeStatusReceiver receiver = new ChallengeStatusReceiver() {
        public void completed(CompletionEvent e) { }
        public void cancelled() { }
        public void timedout() { }
        public void protocolError(ProtocolErrorEvent e) { errors.add("protocol"); }
        public void runtimeError(RuntimeErrorEvent e) { errors.add(e.getErrorCode()); }
    };
    final Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Runs once per test instance, so every test starts with its own engine that reports to the
     * recorders above.
     */
    final TransactionEngine engine = BehindCheck.start(merchant, listener);
    AcsServer acs;

    @After
    public void tearDown() {
        // acs stays null in tests that start no server.
        if (acs != null) acs.close();
        BehindCheck.reset();
    }

    @Test
    public void logEventsUpToTheLogLevel() throws Exception {
        // With an empty ACS URL in the ARes, session.start must throw SessionException; the
        // logging checks below run after that failure.
        engine.session.setAuthResponse(BehindCheck.ares("", "acs-1"));
        try {
            engine.session.start();
            fail();
        } catch (SessionException expected) {
        }
        // With logLevel 2, the level 1 and level 2 lines pass and level 3 is dropped, giving
        // exactly two entries in call order.
        engine.logLevel = 2;
        for (int level = 1; level <= 3; level++) engine.log(level, "s" + level, "m");
        assertEquals("[log 1 s1, log 2 s2]", events.toString());
    }

    /** A key store holding a new self-signed certificate for CN=localhost, which does not name 127.0.0.1. */
    KeyStore acsKeyStore() throws Exception {
        // The store sits in the temporary folder, so it is deleted after the test.
        File store = new File(folder.getRoot(), "acs.p12");
        // Uses keytool from the running JDK to make an EC secp256r1 key pair in PKCS12,
        // self-signed for CN=localhost and valid for 2 days, with store and key password "secret".
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keyalg", "EC", "-groupname", "secp256r1", "-storetype", "PKCS12", "-dname", "CN=localhost", "-alias", "acs",
            "-validity", "2", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
            .redirectErrorStream(true).start();
        // An exit code of 0 shows that keytool wrote the store before it is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream file = new FileInputStream(store)) {
            keyStore.load(file, "secret".toCharArray());
        }
        return keyStore;
    }

    @Test
    public void httpsExchangeReportsServerAuthenticationStatusAndPackets() throws Exception {
        acs = new AcsServer(acsKeyStore(), "secret".toCharArray()).start();
        ChallengeParameters parameters = new ChallengeParameters();
        parameters.setThreeDSServerAuthResponse(BehindCheck.ares(acs.url(), "acs-1"));

        SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").doChallenge(merchant, parameters, receiver, 5);
        // First run: the engine refuses the certificate and the listener does not override, so
        // there is one runtime error with a code below 1000, no SSL status, no request at the
        // server and no packet in.
        assertEquals(1, errors.size());
        assertTrue(Integer.parseInt(errors.get(0)) < 1000);
        assertTrue(events.contains("auth CN=localhost false"));
        assertFalse(events.contains("status"));
        assertTrue(acs.requests.isEmpty() && in.isEmpty());

        // errors is kept, so a count that stays at one after the second run means that run added
        // no error.
        accept = true;
        events.clear();
        out.clear();
        SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").doChallenge(merchant, parameters, receiver, 5);
        assertEquals(1, errors.size());
        // The engine's verdict is still false; the listener's override is what lets the handshake
        // finish and report its status.
        assertTrue(events.contains("auth CN=localhost false"));
        assertTrue(events.contains("status"));
        assertEquals(1, out.size());
        assertEquals(1, in.size());
        // The one outgoing packet, parsed as JSON, equals the request the server recorded.
        assertEquals(acs.requests.get(0).toString(), new JSONObject(new String(out.get(0), StandardCharsets.UTF_8)).toString());
        JSONObject cres = new JSONObject(new String(in.get(0), StandardCharsets.UTF_8));
        // The CRes that came back carries the engine's transaction id.
        assertEquals("CRes " + engine.getTransactionId(), cres.get("messageType") + " " + cres.get("sdkTransID"));
    }

    @Test
    public void trustedCertificateThatDoesNotNameTheHostPassesOnlyWhenTheListenerAccepts() throws Exception {
        // The same certificate goes into a PKCS12 trust store that becomes the JVM default, so the
        // chain is trusted while the certificate still does not name 127.0.0.1.
        KeyStore keyStore = acsKeyStore();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading from a null stream creates an empty key store.
        trust.load(null, null);
        trust.setCertificateEntry("acs", keyStore.getCertificate("acs"));
        File trustFile = new File(folder.getRoot(), "trust.p12");
        try (FileOutputStream file = new FileOutputStream(trustFile)) {
            trust.store(file, "secret".toCharArray());
        }
        // Set before the server starts and cleared in finally, so other tests keep the default
        // trust store.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            acs = new AcsServer(keyStore, "secret".toCharArray()).start();
            ChallengeParameters parameters = new ChallengeParameters();
            parameters.setThreeDSServerAuthResponse(BehindCheck.ares(acs.url(), "acs-1"));
            SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").doChallenge(merchant, parameters, receiver, 5);
            assertEquals(1, errors.size());
            // One handshake calls the listener twice: first with true for the trusted certificate,
            // then with false for the name mismatch, and with accept false that refusal stops the
            // run before any request.
            assertEquals("[auth CN=localhost true, auth CN=localhost false]", events.toString());
            assertTrue(acs.requests.isEmpty());

            accept = true;
            SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").doChallenge(merchant, parameters, receiver, 5);
            assertEquals(1, errors.size());
            // errors is still one, so the accepted run raised no error, and the server saw exactly
            // one request.
            assertEquals(1, acs.requests.size());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}
