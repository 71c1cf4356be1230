/*
 * Holds one entry for CryptStarApp.loadListCrypt: the crypt ID to register under, plus the app
 * name, app ID and key length used to load its key.
 */
package vn.belrotro.api.crypt;

/**
 * Class bean
 */
public class CryptStarDetail {

  private String cryptId;
  private String appId;
  private String appName;
  private AESKeyLength keyLength;


  /**
   * Takes appName before appId, which is the reverse of the field order.
   */
  public CryptStarDetail(String cryptId, String appName, String appId, AESKeyLength keyLength) {
    this.cryptId = cryptId;
    this.appId = appId;
    this.appName = appName;
    this.keyLength = keyLength;
  }

  public String getCryptId() {
    return cryptId;
  }

  public String getAppId() {
    return appId;
  }

  public String getAppName() {
    return appName;
  }

  public AESKeyLength getKeyLength() {
    return keyLength;
  }
}
