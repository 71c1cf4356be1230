// A stand-in for the crypt key server, which can't be reached from here; not the real server.
// It registers apps from a settings file and, asked for the key of a registered appId, posts the app's
// private key, AES-encrypted for that app, to the app's listener on the requester's address.
// Start: java stubs/cryptserver/CryptServer.java stubs/cryptserver/server.properties
package cryptserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptServer {

  private static final Pattern APP_ID = Pattern.compile("\"appId\"\\s*:\\s*\"([^\"]*)\"");

  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    try (Reader in = Files.newBufferedReader(Paths.get(args[0]), UTF_8)) {
      settings.load(in);
    }
    start(settings);
    System.out.println("Crypt key server stand-in on 127.0.0.1:" + settings.getProperty("port"));
  }

  // settings: port, apiKey, and for each app: app.<appId>.name, app.<appId>.port, app.<appId>.privateKey
  public static HttpServer start(Properties settings) throws IOException {
    int port = Integer.parseInt(settings.getProperty("port"));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/crypt_client/api_v1/getKey", exchange -> getKey(settings, exchange));
    server.start();
    return server;
  }

  private static void getKey(Properties settings, HttpExchange exchange) throws IOException {
    String response = "{\"err\":1,\"des\":\"UNKNOWN_APP\"}";
    Matcher appId = APP_ID.matcher(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
    String app = appId.find() ? "app." + appId.group(1) : null;
    if (app != null && settings.getProperty(app + ".name") != null) {
      String appKey = appId.group(1) + settings.getProperty(app + ".name");
      try {
        String key = encrypt(settings.getProperty(app + ".privateKey"), appKey, settings.getProperty("apiKey") + appKey);
        post("http://" + exchange.getRemoteAddress().getAddress().getHostAddress() + ":"
            + settings.getProperty(app + ".port") + "/crypt_start_api/v1/load_key", key);
        response = "{\"err\":0,\"des\":\"SUCCESS\"}";
      } catch (Exception e) {
        response = "{\"err\":2,\"des\":\"KEY_NOT_DELIVERED\"}";
      }
    }
    byte[] body = response.getBytes(UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  // AES/CBC/PKCS5Padding, key: the UTF-8 bytes zero-padded or cut to 32; IV: the first 16 bytes of ivText,
  // zero-padded, with its last byte put at the index that its first byte, unsigned, gives modulo 16
  private static String encrypt(String text, String key, String ivText) throws Exception {
    byte[] ivBytes = ivText.getBytes(UTF_8);
    byte[] iv = Arrays.copyOf(ivBytes, 16);
    iv[(ivBytes[0] & 0xFF) % 16] = ivBytes[ivBytes.length - 1];
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF_8), 32), "AES"), new IvParameterSpec(iv));
    return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
  }

  private static void post(String url, String body) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.getBytes(UTF_8));
      }
      try (InputStream in = conn.getInputStream()) {
        in.readAllBytes();
      }
    } finally {
      conn.disconnect();
    }
  }
}
