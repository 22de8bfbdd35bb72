package engine;

import app.util.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The SDK's protocol core: a settings store, one challenge transaction at a time (its id and
 * ephemeral key), and the CReq/CRes exchange with the ACS named by the 3DS Server's
 * authentication response.
 */
public class SessionEngine {
    public final SslEventHandler events;

    public boolean initializing;
    public boolean checkLooper = true;
    public boolean hasLooper;
    public int timeout;

    public final StringValue localHost = new StringValue();
    public final StringValue installId = new StringValue();
    public final StringValue directoryServerId = new StringValue();
    public final StringValue authResponse = new StringValue();
    public final StringValue proxyServer = new StringValue();
    public final StringValue firewallHost = new StringValue();

    /** Whitelisting asked for in the next request. */
    public boolean whitelisting;
    /** Out-of-band continue sent with the next request. */
    public boolean oobContinue;
    /** The answer sent with the next request, or null. */
    public String answer;

    public final List inputItems = new Vector();
    public final List outputItems = new Vector();
    public final List records = new Vector();
    public RecordData authenticator;

    public final StringValue sdkTransID = new StringValue();
    public final StringValue messageVersion = new StringValue("2.1.0");
    public final StringValue acsUiType = new StringValue();
    public final StringValue challengeInfoHeader = new StringValue();
    public final StringValue challengeInfoText = new StringValue();
    public final StringValue challengeInfoTextIndicator = new StringValue();
    public final StringValue challengeInfoLabel = new StringValue();
    public final StringValue oobText = new StringValue();
    public final StringValue oobContinueLabel = new StringValue();
    public final StringValue submitAuthenticationLabel = new StringValue();
    public final StringValue resendInformationLabel = new StringValue();
    public final StringValue whitelistLabel = new StringValue();
    public final StringValue whyInfoLabel = new StringValue();
    public final StringValue whyInfoText = new StringValue();
    public final StringValue expandableInfoLabel = new StringValue();
    public final StringValue expandInfoText = new StringValue();
    public final StringValue transStatus = new StringValue();
    public final StringValue acsHTML = new StringValue();
    public final StringValue psImageMedium = new StringValue();
    public final StringValue psImageHigh = new StringValue();
    public final StringValue psImageExtraHigh = new StringValue();
    public final StringValue issuerImageMedium = new StringValue();
    public final StringValue issuerImageHigh = new StringValue();
    public final StringValue issuerImageExtraHigh = new StringValue();
    public boolean challengeCompleted;

    public EngineException lastError;

    private final Map<String, String> settings = new HashMap<>();
    private KeyPair ephemeralKey;
    private int counter;

    public SessionEngine(Object owner, SslEventHandler events) {
        this.events = events;
    }

    public void setHasLooper(boolean hasLooper) {
        this.hasLooper = hasLooper;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    /** "name=value" sets a setting and returns ""; "name" returns its value, or "". */
    public String process(String command) {
        String text = command == null ? "" : command;
        int eq = text.indexOf('=');
        if (eq < 0) {
            String value = settings.get(text);
            return value == null ? "" : value;
        }
        settings.put(text.substring(0, eq), text.substring(eq + 1));
        return "";
    }

    public void setAnswer(String value) {
        answer = value;
    }

    /** The ACS URL of the authentication response. */
    public String getAcsUrl() {
        return authResponse.getValue().length() == 0 ? "" : parseAuthResponse().optString("acsURL");
    }

    /** Starts a new transaction: a fresh id and ephemeral key, and nothing left of the last screen. */
    public void newTransaction() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            ephemeralKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new EngineException(e, 101, "Cannot create the ephemeral key: " + e.getMessage());
        }
        sdkTransID.set(UUID.randomUUID().toString());
        counter = 0;
        answer = null;
        oobContinue = false;
        whitelisting = false;
        readScreen(new JSONObject());
    }

    /** The ephemeral public key as a JWK, or "" before a transaction. */
    public String getEncodedKey() {
        if (ephemeralKey == null) return "";
        ECPublicKey key = (ECPublicKey) ephemeralKey.getPublic();
        try {
            return new JSONObject().put("kty", "EC").put("crv", "P-256")
                .put("x", coordinate(key.getW().getAffineX()))
                .put("y", coordinate(key.getW().getAffineY())).toString();
        } catch (JSONException e) {
            throw new EngineException(e, 102, e.getMessage());
        }
    }

    private static String coordinate(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, fixed, 32 - length, length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(fixed);
    }

    /** Sends the next CReq to the ACS and reads its CRes into the screen properties. */
    public void exchange() {
        JSONObject ares = parseAuthResponse();
        byte[] sent;
        try {
            JSONObject creq = new JSONObject()
                .put("messageType", "CReq")
                .put("messageVersion", ares.optString("messageVersion", messageVersion.getValue()))
                .put("threeDSServerTransID", ares.optString("threeDSServerTransID"))
                .put("acsTransID", ares.optString("acsTransID"))
                .put("sdkTransID", sdkTransID.getValue())
                .put("sdkCounterStoA", String.format("%03d", counter++));
            if (answer != null) creq.put("challengeDataEntry", answer);
            if (oobContinue) creq.put("oobContinue", true);
            if (whitelisting) creq.put("whitelistingDataEntry", "Y");
            sent = creq.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new EngineException(e, 103, e.getMessage());
        }
        answer = null;
        oobContinue = false;
        whitelisting = false;

        String acsUrl = ares.optString("acsURL");
        log(1, "Sending CReq to " + acsUrl, "CReq");
        events.fireDataPacketOut(sent);
        byte[] received = post(acsUrl, sent);
        events.fireDataPacketIn(received);

        JSONObject cres;
        try {
            cres = new JSONObject(new String(received, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new EngineException(e, 303, "Invalid CRes: " + e.getMessage());
        }
        log(1, "Received " + cres.optString("messageType"), "CRes");
        if ("Erro".equals(cres.optString("messageType"))) {
            int errorCode;
            try {
                errorCode = Integer.parseInt(cres.optString("errorCode"));
            } catch (NumberFormatException e) {
                errorCode = 0;
            }
            throw new EngineException(null, 1000 + errorCode, cres.optString("errorDescription"));
        }
        readScreen(cres);
    }

    /** Reports a log event at or under the log level setting that TransactionEngine reads. */
    private void log(int level, String message, String source) {
        int logLevel;
        try {
            logLevel = Integer.parseInt(process(StringDecoder.decode("", -9)));
        } catch (NumberFormatException e) {
            logLevel = 0;
        }
        if (level <= logLevel) {
            events.fireLog(level, message, source);
        }
    }

    private JSONObject parseAuthResponse() {
        try {
            return new JSONObject(authResponse.getValue());
        } catch (JSONException e) {
            throw new EngineException(e, 301, "Invalid authentication response: " + e.getMessage());
        }
    }

    private void readScreen(JSONObject cres) {
        if (cres.has("messageVersion")) messageVersion.set(cres.optString("messageVersion"));
        acsUiType.set(cres.optString("acsUiType"));
        challengeInfoHeader.set(cres.optString("challengeInfoHeader"));
        challengeInfoText.set(cres.optString("challengeInfoText"));
        challengeInfoTextIndicator.set(cres.optString("challengeInfoTextIndicator"));
        challengeInfoLabel.set(cres.optString("challengeInfoLabel"));
        oobText.set(cres.optString("challengeAddInfo"));
        oobContinueLabel.set(cres.optString("oobContinueLabel"));
        submitAuthenticationLabel.set(cres.optString("submitAuthenticationLabel"));
        resendInformationLabel.set(cres.optString("resendInformationLabel"));
        whitelistLabel.set(cres.optString("whitelistingInfoText"));
        whyInfoLabel.set(cres.optString("whyInfoLabel"));
        whyInfoText.set(cres.optString("whyInfoText"));
        expandableInfoLabel.set(cres.optString("expandInfoLabel"));
        expandInfoText.set(cres.optString("expandInfoText"));
        transStatus.set(cres.optString("transStatus"));
        challengeCompleted = "Y".equals(cres.optString("challengeCompletionInd"));
        String html = cres.optString("acsHTML");
        try {
            html = new String(Base64.getUrlDecoder().decode(html), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // not base64url: shown as sent
        }
        acsHTML.set(html);
        readImage(cres.optJSONObject("psImage"), psImageMedium, psImageHigh, psImageExtraHigh);
        readImage(cres.optJSONObject("issuerImage"), issuerImageMedium, issuerImageHigh, issuerImageExtraHigh);

        outputItems.clear();
        JSONArray options = cres.optJSONArray("challengeSelectInfo");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            for (Iterator<String> keys = option.keys(); keys.hasNext(); ) {
                String key = keys.next();
                outputItems.add(new RecordData(key, option.optString(key), 0, 0));
            }
        }
    }

    private static void readImage(JSONObject image, StringValue medium, StringValue high, StringValue extraHigh) {
        JSONObject urls = image == null ? new JSONObject() : image;
        medium.set(urls.optString("medium"));
        high.set(urls.optString("high"));
        extraHigh.set(urls.optString("extraHigh"));
    }

    private byte[] post(String acsUrl, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(acsUrl).openConnection();
            if (connection instanceof HttpsURLConnection) {
                secure((HttpsURLConnection) connection);
            }
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection instanceof HttpsURLConnection) {
                events.fireSSLStatus("Connected with " + ((HttpsURLConnection) connection).getCipherSuite());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            throw new EngineException(e, 302, "Cannot reach the ACS: " + e.getMessage());
        }
    }

    /**
     * Trusts what the default trust store or a CA item of the input list trusts, as the listener decides;
     * a certificate that does not name the host passes only where the listener accepts it.
     */
    private void secure(HttpsURLConnection connection) throws IOException {
        final boolean[] accept = new boolean[1];
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager defaultTrust = (X509TrustManager) factory.getTrustManagers()[0];
            TrustManager trust = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrust.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    String status = "Trusted";
                    try {
                        defaultTrust.checkServerTrusted(chain, authType);
                        accept[0] = true;
                    } catch (CertificateException e) {
                        accept[0] = issuedByInputCa(chain);
                        if (!accept[0]) status = e.getMessage();
                    }
                    X509Certificate server = chain[0];
                    events.fireSSLServerAuthentication(server.getEncoded(), status,
                        server.getSubjectX500Principal().getName(), server.getIssuerX500Principal().getName(), accept);
                    if (!accept[0]) {
                        throw new CertificateException("Server certificate rejected: " + status);
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrust.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {trust}, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        connection.setHostnameVerifier((host, session) -> {
            if (HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) return true;
            accept[0] = false;
            try {
                X509Certificate server = (X509Certificate) session.getPeerCertificates()[0];
                events.fireSSLServerAuthentication(server.getEncoded(), "The certificate does not name the host " + host,
                    server.getSubjectX500Principal().getName(), server.getIssuerX500Principal().getName(), accept);
            } catch (IOException | GeneralSecurityException e) {
                return false;
            }
            return accept[0];
        });
    }

    private boolean issuedByInputCa(X509Certificate[] chain) {
        for (Object item : inputItems) {
            String text = ((RecordData) item).second.getValue();
            try {
                Certificate ca = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
                for (X509Certificate certificate : chain) {
                    if (Arrays.equals(certificate.getEncoded(), ca.getEncoded())) return true;
                    try {
                        certificate.verify(ca.getPublicKey());
                        return true;
                    } catch (GeneralSecurityException e) {
                        // not issued by this CA
                    }
                }
            } catch (CertificateException e) {
                // not a certificate
            }
        }
        return false;
    }

    public void dispose() {
        settings.clear();
        ephemeralKey = null;
        outputItems.clear();
        inputItems.clear();
        records.clear();
    }

    public void reportError(EngineException error) {
        lastError = error;
    }
}
