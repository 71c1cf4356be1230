/*
 * Fetches a key from a server: it posts the appId as JSON, then waits on a local listener for the
 * result.
 */
package vn.belrotro.api.crypt;

class CommonLoad {

  private final int TIME_OUT_WS = 10000;
  private final String MESS_REQ = "{\"appId\":\"%s\"}";

  private ListenService service;
  private String urlServer;
  private int port;


  public CommonLoad(int port, String urlServer) throws Exception {
    this.urlServer = urlServer;
    this.port = port;
  }

  public String loadKey(String appName, String appId) throws Exception {
    String msgIn = String.format(MESS_REQ, appId);
    // The listener is opened before the POST and stopped in finally, whether the call succeeds or
    // throws.
    service = new ListenService(port);
    try {
      String callServer = UrlTrans.postUrl(urlServer, msgIn, TIME_OUT_WS);
      // Any response text lacking "SUCCESS" aborts before the listener is read.
      if (!callServer.contains("SUCCESS"))
        throw new Exception("Server response fail! result: " + callServer);

      // The listener is given an AES-256 instance keyed by appId followed by appName; a null
      // result is treated as an error.
      String result = service.getResult(AESBase.buildAES256Api(appId + appName));
      if (result == null)
        throw new Exception("Unable receiver private key from server");
      return result;
    } finally {
      service.onStop();
    }

  }


}
