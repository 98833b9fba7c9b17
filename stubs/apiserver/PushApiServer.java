// Stand-in for the app's push-token API server (the host that R.string.api names; the real one
// cannot be had). An HTTPS server on localhost: it takes POST / with X-TARGET: 708 whose body is
// the JSON string that Retrofit's Gson converter makes of AesEncryptor's Base64 text, decrypts it
// with the app's AES key, and, when it is a PushToken metric that carries a token, records it and
// answers 200 with {}. Anything else gets 400.
//
// By hand (after `mvn test-compile` or stubs/tls.sh has made the key store):
//   java stubs/apiserver/PushApiServer.java 8443 target/stub-tls/server.p12 <aes_key of strings.xml>
// It stops on Enter or at the end of its input.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PushApiServer {
  private final HttpsServer server;
  private final SecretKeySpec key;
  private final List<String> reports = new CopyOnWriteArrayList<>();

  private PushApiServer(HttpsServer server, SecretKeySpec key) {
    this.server = server;
    this.key = key;
  }

  /**
   * Serves on 127.0.0.1 (the loopback) at port (0: any free one) with the key pair in the PKCS12
   * key store (password changeit), decrypting with the Base64 AES key.
   */
  public static PushApiServer start(int port, String keyStore, String aesKey) throws Exception {
    char[] password = "changeit".toCharArray();
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      store.load(in, password);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), null, null);

    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls));
    PushApiServer stub = new PushApiServer(https, new SecretKeySpec(Base64.getDecoder().decode(aesKey), "AES"));
    https.createContext("/", stub::handle);
    https.start();
    return stub;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** The decrypted reports it accepted, in order. */
  public List<String> reports() {
    return reports;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String report = null;
    try (InputStream in = exchange.getRequestBody()) {
      String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      if ("POST".equals(exchange.getRequestMethod())
          && "/".equals(exchange.getRequestURI().getPath())
          && "708".equals(exchange.getRequestHeaders().getFirst("X-TARGET"))) {
        report = decrypt(jsonString(body.trim()));
      }
    } catch (Exception e) {
      report = null;
    }
    boolean ok = report != null && isPushToken(report);
    if (ok) reports.add(report);
    byte[] answer = (ok ? "{}" : "{\"error\":\"bad request\"}").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }

  private String decrypt(String base64) throws Exception {
    byte[] data = Base64.getDecoder().decode(base64);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(data, 16)));
    return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
  }

  /** "\nmetric=PushToken&value=1&key=value..." with a non-empty firebasetoken. */
  private static boolean isPushToken(String report) {
    Map<String, String> fields = new HashMap<>();
    for (String pair : report.trim().split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String token = fields.get("firebasetoken");
    return "PushToken".equals(fields.get("metric")) && token != null && !token.isEmpty();
  }

  /** The text of a JSON string literal, such as Gson writes ("\u003d" for '=', "\n" and so on). */
  private static String jsonString(String json) {
    if (json.length() < 2 || json.charAt(0) != '"' || json.charAt(json.length() - 1) != '"') {
      throw new IllegalArgumentException("not a JSON string");
    }
    StringBuilder text = new StringBuilder();
    for (int i = 1; i < json.length() - 1; i++) {
      char c = json.charAt(i);
      if (c != '\\') {
        text.append(c);
        continue;
      }
      char e = json.charAt(++i);
      switch (e) {
        case 'n': text.append('\n'); break;
        case 'r': text.append('\r'); break;
        case 't': text.append('\t'); break;
        case 'b': text.append('\b'); break;
        case 'f': text.append('\f'); break;
        case 'u': text.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
        default: text.append(e);
      }
    }
    return text.toString();
  }

  /** port key-store aes-key: serves until Enter or the end of input. */
  public static void main(String[] args) throws Exception {
    PushApiServer stub = start(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("PushApiServer on https://localhost:" + stub.port() + "/ (Enter stops it)");
    System.in.read();
    stub.stop();
  }
}
