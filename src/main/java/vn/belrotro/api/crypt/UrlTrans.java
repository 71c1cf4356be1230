/*
 * Sends one HTTP POST with a JSON body and returns the whole response body decoded as UTF-8.
 */
package vn.belrotro.api.crypt;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlTrans {

  // POSTs the JSON text to the url and returns the response body
  public static String postUrl(String url, String body, int timeOut) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      // Both timeouts are in milliseconds, and a value of zero waits without limit.
      conn.setConnectTimeout(timeOut);
      conn.setReadTimeout(timeOut);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);
      OutputStream os = conn.getOutputStream();
      os.write(body.getBytes("UTF-8"));
      os.close();
      // For an HTTP status of 400 or more this call throws instead of returning the error body.
      InputStream in = conn.getInputStream();
      String result = new String(in.readAllBytes(), "UTF-8");
      in.close();
      return result;
    } finally {
      conn.disconnect();
    }
  }
}
