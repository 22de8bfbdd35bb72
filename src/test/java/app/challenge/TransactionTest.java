/*
 * Checks transactions created from SdkClient.INSTANCE after BehindCheck has started an engine on a
 * Robolectric activity. It covers the records, install id and fresh transaction id a transaction
 * carries, and how close and cleanup clear the engine. It also covers the authentication request
 * parameters, including the ephemeral EC key, and the loading dialog's minimum display time.
 * tearDown resets BehindCheck after each test.
 */
package app.challenge;

import static org.junit.Assert.*;

import android.app.Activity;

import app.model.SessionRecord;
import com.alrovan.ipworks3ds.sdk.AuthenticationRequestParameters;
import com.alrovan.ipworks3ds.sdk.R;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;
import engine.RecordData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final TransactionEngine engine = BehindCheck.start(activity, null);

    @After
    public void tearDown() {
        BehindCheck.reset();
    }

    @Test
    public void createTransactionCarriesRecordsAndInstallIdThenCloseAndCleanupEndIt() {
        DeviceInfoCollector collector = new DeviceInfoCollector(activity, engine.config);
        // With "c002" as the only normalized name, the record names the transaction carries,
        // checked below, lack C002.
        collector.normalizedNames = Collections.singletonList("c002");
        collector.addRecords(engine.records);
        // The first record is kept to check later that cleanup empties its data.
        SessionRecord record = engine.records.get(0);
        String firstId = null;
        // Two transactions in a row each get a non-empty sdkTransID that differs from the one
        // before.
        for (int i = 0; i < 2; i++) {
            assertNotNull(SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0"));
            String id = engine.session.impl.sdkTransID.getValue();
            assertFalse(id.isEmpty() || id.equals(firstId));
            firstId = id;
        }
        List<String> names = new ArrayList<>();
        for (Object o : engine.session.impl.records) names.add(((RecordData) o).first.getValue());
        assertEquals("[C001, C003, C004, C005, C006, C008]", names.toString());
        // The session copies the engine's install id, which must not be empty.
        assertEquals(engine.installId, engine.session.impl.installId.getValue());
        assertFalse(engine.installId.isEmpty());

        // Closing a transaction detaches the engine's session.
        SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").close();
        assertNull(engine.session);
        // A fresh licensed session is attached so cleanup has a session to clear.
        engine.session = BehindCheck.licensed(activity, null);
        // cleanup drops the session and the record list, empties both values of the kept record to
        // "", and marks the SDK uninitialized.
        SdkClient.INSTANCE.cleanup(activity);
        assertNull(engine.session);
        assertEquals("", record.data.first.getValue() + record.data.second.getValue());
        assertNull(engine.records);
        assertFalse(SdkClient.INSTANCE.initialized);
    }

    @Test
    public void authenticationRequestParameters() throws Exception {
        AuthenticationRequestParameters p =
            SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.2.0").getAuthenticationRequestParameters();
        // Although 2.2.0 was requested, the protocol version is 2.1.0 and only the message version
        // is 2.2.0; the app id, device data, reference number and server URL are all empty.
        assertEquals("2.1.0||||2.2.0|", p.getProtocolVersion() + "|" + p.getSDKAppID() + "|" + p.getDeviceData()
            + "|" + p.getSDKReferenceNumber() + "|" + p.getMessageVersion() + "|" + p.getServerUrl());
        JSONObject jwk = new JSONObject(p.getSDKEphemeralPublicKey());
        assertEquals("EC P-256", jwk.getString("kty") + " " + jwk.getString("crv"));
        // The x and y coordinates are base64url-decoded and must be 32 bytes each, the coordinate
        // size for P-256.
        byte[] x = Base64.getUrlDecoder().decode(jwk.getString("x"));
        byte[] y = Base64.getUrlDecoder().decode(jwk.getString("y"));
        assertEquals(32, x.length);
        assertEquals(32, y.length);
        BigInteger px = new BigInteger(1, x), py = new BigInteger(1, y);
        // The P-256 field prime, p = 2^256 − 2^224 + 2^192 + 2^96 − 1.
        BigInteger prime = BigInteger.ONE.shiftLeft(256).subtract(BigInteger.ONE.shiftLeft(224))
            .add(BigInteger.ONE.shiftLeft(192)).add(BigInteger.ONE.shiftLeft(96)).subtract(BigInteger.ONE);
        BigInteger b = new BigInteger("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b", 16);
        // The point must satisfy the P-256 curve equation y² = x³ − 3x + b mod p, where b is the
        // curve constant above.
        assertEquals(py.pow(2).mod(prime), px.pow(3).subtract(px.multiply(BigInteger.valueOf(3))).add(b).mod(prime));
        // Each transaction makes a new key pair, so two keys in a row differ.
        assertNotEquals(p.getSDKEphemeralPublicKey(), SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.2.0")
            .getAuthenticationRequestParameters().getSDKEphemeralPublicKey());
        try {
            // An unknown directory server id makes the parameter request throw
            // SDKRuntimeException.
            SdkClient.INSTANCE.createTransaction("X999", "2.2.0").getAuthenticationRequestParameters();
            fail();
        } catch (SDKRuntimeException expected) {
        }
    }

    @Test
    public void progressViewShowsAndKeepsItsMinimumTime() {
        // By default the dialog has no minimum time and the white box has no background.
        LoadingDialog plain = (LoadingDialog) SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").getProgressView(activity);
        plain.show();
        assertTrue(plain.isShowing());
        assertNull(plain.findViewById(R.id.white_box).getBackground());
        plain.dismiss();
        assertFalse(plain.isShowing());
        assertEquals(0, plain.minDurationMs);

        // Enabling the flag on the shared params gives progress views created after it a 2000 ms
        // minimum.
        SdkClient.INSTANCE.params.minDurationEnabled = true;
        LoadingDialog timed = (LoadingDialog) SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").getProgressView(activity);
        assertEquals(2000, timed.minDurationMs);
        timed.show();
        long now = System.currentTimeMillis();
        // With startTime moved 1800 ms into the past, dismiss has to wait the remaining 2000 −
        // 1800 = 200 ms, which the elapsed-time check confirms.
        timed.startTime = now - 1800;
        timed.dismiss();
        assertTrue(System.currentTimeMillis() - now >= 200);
        assertFalse(timed.isShowing());
    }
}
