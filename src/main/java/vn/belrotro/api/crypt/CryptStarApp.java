/*
 * Single shared registry of CryptStarApi instances keyed by crypt ID. loadCrypt or loadListCrypt
 * must run first: each entry is validated, a LoadKey is built from the server URL and listen port,
 * and the resulting CryptStarApi is stored, after which buidCrypt looks it up. Loading an ID again
 * replaces its entry.
 */
package vn.belrotro.api.crypt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CryptStarApp {

  private static CryptStarApp install;
  private final String CRYPT_ID_DEFAULT = "CRYPT_STAR_API_V1";

  private HashMap<String, CryptStarApi> mapCrypt = new HashMap<>();

  /**
   * Creates the single instance lazily; it is synchronized so concurrent first calls share one
   * object.
   */
  public static synchronized CryptStarApp getInstall() {
    if (install == null) {
      install = new CryptStarApp();
    }
    return install;
  }

  private CryptStarApp() {

  }

  public void loadCrypt(int apiPortListen, String cryptServerUrl, String appName, String appId, AESKeyLength keyLength) throws Exception {
    try {
      // Registers under CRYPT_ID_DEFAULT, the ID that the no-argument buidCrypt reads.
      initLoad(apiPortListen, cryptServerUrl, CRYPT_ID_DEFAULT, appName, appId, keyLength);
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  public void loadListCrypt(int apiPortListen, String cryptServerUrl, List<CryptStarDetail> listCrypt) throws Exception {
    if (listCrypt == null || listCrypt.isEmpty()) {
      throw new IOException("listCrypt can't be null or empty!");
    }

    // Stops at the first failing entry; entries loaded before it stay in the map.
    for (CryptStarDetail crypt : listCrypt) {
      try {
        initLoad(apiPortListen, cryptServerUrl, crypt.getCryptId(), crypt.getAppName(), crypt.getAppId(), crypt.getKeyLength());
      } catch (Exception e) {
        throw new Exception(e.getMessage());
      }
    }
  }

  /**
   * Throws IOException until the default entry has been loaded.
   */
  public synchronized CryptStarApi buidCrypt() throws IOException {

    if (!mapCrypt.containsKey(CRYPT_ID_DEFAULT))
      throw new IOException("CryptStar Api not ready!");

    return mapCrypt.get(CRYPT_ID_DEFAULT);
  }

  public synchronized CryptStarApi buidCrypt(String cryptId) throws IOException {

    if (!mapCrypt.containsKey(cryptId))
      throw new IOException("CryptStar ID: " + cryptId + " not ready!");

    return mapCrypt.get(cryptId);
  }


  private void initLoad(int apiPortListen, String cryptServerUrl, String cryptId, String appName, String appId, AESKeyLength keyLength) throws Exception {
    // Validation runs before LoadKey is constructed, so a null or empty ID or name fails without
    // creating one.
    validate(cryptId, appName, appId);
    LoadKey loadKey = new LoadKey(apiPortListen, cryptServerUrl, appName, appId, keyLength);
    mapCrypt.put(cryptId, new CryptStarApi(loadKey));
  }

  private void validate(String cryptId, String appName, String appId) throws IOException {
    if (cryptId == null || cryptId.isEmpty())
      throw new IOException("cryptId can't be null or empty!");
    if (appName == null || appName.isEmpty())
      throw new IOException("appName can't be null or empty!");
    if (appId == null || appId.isEmpty())
      throw new IOException("appId can't be null or empty!");
  }
}
