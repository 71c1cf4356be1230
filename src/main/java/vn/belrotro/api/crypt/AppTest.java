/*
 * Manual run that loads the default key through CryptStarApp, then encrypts a sample string and
 * decrypts it back.
 */
package vn.belrotro.api.crypt;

class AppTest {

  public static void main(String[] args) throws Exception {

    // The first argument overrides the key server URL.
    String cryptServerUrl = args.length > 0 ? args[0] : "https://203.0.113.10:8280/crypt_client/api_v1/getKey";
    int portApi = 6200;
    CryptStarApp cryptApp = CryptStarApp.getInstall();
    cryptApp.loadCrypt(portApi, cryptServerUrl, "RELEASE_STAR_KEY_01", "APP_ID-PLACEHOLDER", AESKeyLength.AES_128);

    // Succeeds only after loadCrypt has stored the default entry.
    CryptStarApi apiCrypt = CryptStarApp.getInstall().buidCrypt();

    String en = apiCrypt.enCryptStr("hahahaha");
    System.out.println("==> " + en);

    System.out.println("==> " + apiCrypt.deCryptStr(en));

  }
}
