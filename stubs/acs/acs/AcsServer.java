/*
 * Stand-in for the card issuer's ACS (Access Control Server), for tests only; not part of the
 * library. It answers 3-D Secure challenge requests (CReq) with challenge responses (CRes),
 * keeping per-transaction state, on 127.0.0.1 over http or https.
 */
package acs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AcsServer implements AutoCloseable {
  public String uiType = "01";
  public String answer = "1234";
  public int allowedTries = 3;
  public final Map<String, Object> screen = new LinkedHashMap<>();
  public final Map<String, String> options = new LinkedHashMap<>();
  public String html;
  public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

  private final KeyStore keyStore;
  private final char[] password;
  private final Map<String, int[]> transactions = new HashMap<>(); // acsTransID -> {wrong tries, CRes sent}
  private HttpServer server;

  public AcsServer() {
    this(null, null);
  }

  public AcsServer(KeyStore keyStore, char[] password) {
    this.keyStore = keyStore;
    this.password = password == null ? null : password.clone();
  }

  public synchronized AcsServer start() throws IOException {
    InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
    if (keyStore == null) {
      server = HttpServer.create(address, 0);
    } else {
      HttpsServer https = HttpsServer.create(address, 0);
      try {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      } catch (GeneralSecurityException e) {
        throw new IOException("cannot set up TLS: " + e, e);
      }
      server = https;
    }
    server.createContext("/challenge", this::handle);
    server.start();
    return this;
  }

  public synchronized String url() {
    return (keyStore == null ? "http" : "https") + "://127.0.0.1:" + server.getAddress().getPort() + "/challenge";
  }

  @Override
  public synchronized void close() {
    if (server != null) server.stop(0);
    server = null;
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (!"/challenge".equals(exchange.getRequestURI().getPath())) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        byte[] body = respond(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
            .toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
    } catch (JSONException e) {
      throw new IOException(e);
    } finally {
      exchange.close();
    }
  }

  /**
   * The CReq is parsed and the CRes built as plain JSON; in app-based EMV 3-D Secure a real ACS
   * exchanges CReq and CRes as JWE-encrypted messages, so this stub neither decrypts nor encrypts.
   */
  private JSONObject respond(String body) throws JSONException {
    JSONObject req = new JSONObject(body);
    if (req.optString("acsTransID").isEmpty()) return error(req, "acsTransID is missing", "acsTransID");
    requests.add(req);

    String id = req.optString("acsTransID");
    synchronized (transactions) {
      int[] state = transactions.get(id);
      if (state == null) transactions.put(id, state = new int[2]);
      JSONObject res = new JSONObject();
      put(res, "messageType", "CRes");
      put(res, "messageVersion", req.optString("messageVersion", "2.1.0"));
      put(res, "threeDSServerTransID", req.opt("threeDSServerTransID"));
      put(res, "acsTransID", id);
      put(res, "sdkTransID", req.opt("sdkTransID"));
      put(res, "acsCounterAtoS", String.format(Locale.ROOT, "%03d", state[1]++ % 1000));

      Object entry = req.opt("challengeDataEntry");
      if (req.optBoolean("oobContinue", false)) {
        return complete(res, id, "Y");
      } else if (entry != null && entry != JSONObject.NULL) {
        if (isAnswer(String.valueOf(entry))) return complete(res, id, "Y");
        if (++state[0] >= allowedTries) return complete(res, id, "N");
      }
      return challengeScreen(res);
    }
  }

  private JSONObject challengeScreen(JSONObject res) {
    put(res, "challengeCompletionInd", "N");
    put(res, "acsUiType", uiType);
    for (Map.Entry<String, Object> e : screen.entrySet()) put(res, e.getKey(), toJson(e.getValue()));
    if (!options.isEmpty()) {
      JSONArray select = new JSONArray();
      for (Map.Entry<String, String> e : options.entrySet()) {
        JSONObject pair = new JSONObject();
        put(pair, e.getKey(), e.getValue());
        select.put(pair);
      }
      put(res, "challengeSelectInfo", select);
    }
    if (html != null) {
      put(res, "acsHTML", Base64.getUrlEncoder().withoutPadding()
          .encodeToString(html.getBytes(StandardCharsets.UTF_8)));
    }
    return res;
  }

  private JSONObject complete(JSONObject res, String id, String transStatus) {
    transactions.remove(id);
    put(res, "challengeCompletionInd", "Y");
    put(res, "transStatus", transStatus);
    return res;
  }

  /** The entry itself, or (for HTML forms) any value of a form-encoded entry, equals the answer. */
  private boolean isAnswer(String entry) {
    if (entry.equals(answer)) return true;
    if (entry.indexOf('=') < 0) return false;
    for (String field : entry.split("&")) {
      int eq = field.indexOf('=');
      try {
        if (eq >= 0 && URLDecoder.decode(field.substring(eq + 1), "UTF-8").equals(answer)) return true;
      } catch (IOException ignored) {
        // UTF-8 is always supported
      }
    }
    return false;
  }

  private static JSONObject error(JSONObject req, String description, String detail) {
    JSONObject err = new JSONObject();
    put(err, "messageType", "Erro");
    put(err, "messageVersion", req.optString("messageVersion", "2.1.0"));
    put(err, "errorCode", "203");
    put(err, "errorComponent", "A");
    put(err, "errorDescription", description);
    put(err, "errorDetail", detail);
    put(err, "sdkTransID", req.opt("sdkTransID"));
    return err;
  }

  @SuppressWarnings("unchecked")
  private static Object toJson(Object value) {
    return value instanceof Map ? new JSONObject((Map<String, ?>) value) : value;
  }

  private static void put(JSONObject o, String key, Object value) {
    try {
      o.putOpt(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    return out.toByteArray();
  }
}
