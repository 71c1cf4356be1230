package vn.belrotro.api.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cryptserver.CryptServer;

// runs against the crypt key server stand-in of stubs/, started in process
class CryptStarAppTest {

  /**
   * Port 18280 and this path must match the "port" setting below and the context that
   * CryptServer.start creates.
   */
  private static final String SERVER_URL = "http://127.0.0.1:18280/crypt_client/api_v1/getKey";
  private static final int LISTEN_PORT = 16200;
  private static HttpServer keyServer;

  @BeforeAll
  static void startKeyServer() throws Exception {
    Properties settings = new Properties();
    settings.setProperty("port", "18280");
    // The server builds the key text as appId + name and the IV text as apiKey + appId + name. For
    // TEST_APP_1 the key text is "TEST_APP_1TEST_NAME_1".
    settings.setProperty("apiKey", "API_KEY_PLACEHOLDER");
    register(settings, "TEST_APP_1", "TEST_NAME_1", "first private key");
    // Both apps share one listen port but have different private keys, which lets the crypt-1 and
    // crypt-2 ciphertexts differ.
    register(settings, "TEST_APP_2", "TEST_NAME_2", "second private key");
    keyServer = CryptServer.start(settings);
  }

  private static void register(Properties settings, String appId, String appName, String privateKey) {
    // The server counts an appId as registered only if its .name setting exists.
    settings.setProperty("app." + appId + ".name", appName);
    settings.setProperty("app." + appId + ".port", String.valueOf(LISTEN_PORT));
    settings.setProperty("app." + appId + ".privateKey", privateKey);
  }

  @AfterAll
  static void stopKeyServer() {
    keyServer.stop(0);
  }

  private static CryptStarApi loadDefault() throws Exception {
    // Reloads the default crypt on the shared instance, so a test does not depend on the state
    // left by another test.
    CryptStarApp.getInstall().loadCrypt(LISTEN_PORT, SERVER_URL, "TEST_NAME_1", "TEST_APP_1", AESKeyLength.AES_128);
    return CryptStarApp.getInstall().buidCrypt();
  }

  @Test
  void loadCryptEncryptsWithTheServersKey() throws Exception {
    CryptStarApi api = loadDefault();
    // Built straight from the private key. Equal output at 151 shows the client received the
    // server's delivered key and used it, and it needs encryption to give the same result on every
    // call.
    AESCrypt expected = AESBase.buildAES(AESKeyLength.AES_128, "first private key");
    // The second text is longer than 16 bytes, so the ciphertext spans several AES blocks.
    for (String text : new String[] {"hahahaha", "a text longer than one 16-byte AES block"}) {
      String encrypted = api.enCryptStr(text);
      assertNotEquals(text, encrypted);
      assertEquals(expected.encrypt(text), encrypted);
      assertEquals(text, api.deCryptStr(encrypted));
    }
    // Includes 0 and 255, the two ends of the unsigned byte range.
    byte[] bytes = {0, 1, 2, (byte) 255};
    assertArrayEquals(bytes, api.decryptByte(api.encryptByte(bytes)));
  }

  @Test
  void loadListCryptBuildsEachCryptId() throws Exception {
    CryptStarApp.getInstall().loadListCrypt(LISTEN_PORT, SERVER_URL, List.of(
        new CryptStarDetail("crypt-1", "TEST_NAME_1", "TEST_APP_1", AESKeyLength.AES_128),
        new CryptStarDetail("crypt-2", "TEST_NAME_2", "TEST_APP_2", AESKeyLength.AES_256)));
    CryptStarApi first = CryptStarApp.getInstall().buidCrypt("crypt-1");
    CryptStarApi second = CryptStarApp.getInstall().buidCrypt("crypt-2");
    String firstText = first.enCryptStr("same text");
    String secondText = second.enCryptStr("same text");
    // The outputs differ because the private keys and the key lengths both differ.
    assertNotEquals(firstText, secondText);
    assertEquals("same text", first.deCryptStr(firstText));
    assertEquals("same text", second.deCryptStr(secondText));
  }

  @Test
  void loadAndBuildErrors() {
    CryptStarApp app = CryptStarApp.getInstall();
    IOException notLoaded = assertThrows(IOException.class, () -> app.buidCrypt("never-loaded"));
    assertTrue(notLoaded.getMessage().endsWith("not ready!"));
    // Loading an empty list is rejected with an IOException.
    assertThrows(IOException.class, () -> app.loadListCrypt(LISTEN_PORT, SERVER_URL, List.of()));
    // For an appId with no settings, the server answers err 1 UNKNOWN_APP.
    Exception unknown = assertThrows(Exception.class,
        () -> app.loadCrypt(LISTEN_PORT, SERVER_URL, "TEST_NAME_1", "UNKNOWN_APP", AESKeyLength.AES_128));
    assertTrue(unknown.getMessage().startsWith("Server response fail!"), unknown.getMessage());
    Exception emptyAppId = assertThrows(Exception.class,
        () -> app.loadCrypt(LISTEN_PORT, SERVER_URL, "TEST_NAME_1", "", AESKeyLength.AES_128));
    assertEquals("appId can't be null or empty!", emptyAppId.getMessage());
  }

  @Test
  void cryptFileEncodeAndDecode(@TempDir Path dir) throws Exception {
    CryptStarApi api = loadDefault();
    Path original = Files.writeString(Files.createDirectories(dir.resolve("in")).resolve("a.txt"), "file content to hide");
    // The enc directory does not exist yet. The output is the base name plus ".star" inside it,
    // for example a.txt gives enc/a.star.
    String encoded = api.cryptFileEncode(dir.resolve("enc").toString(), original.toString(), false);
    assertEquals(dir.resolve("enc").resolve("a.star").toString(), encoded);
    assertFalse(Arrays.equals(Files.readAllBytes(original), Files.readAllBytes(Path.of(encoded))));
    String decoded = api.cryptFileDecode(dir.resolve("dec").toString(), encoded, false);
    // Decoding restores the name a.txt even though the encoded name keeps only "a".
    assertEquals(dir.resolve("dec").resolve("a.txt").toString(), decoded);
    assertArrayEquals(Files.readAllBytes(original), Files.readAllBytes(Path.of(decoded)));
    // A second encode into the same directory gets "(1)" appended and does not overwrite:
    // a(1).star.
    String again = api.cryptFileEncode(dir.resolve("enc").toString(), original.toString(), false);
    assertEquals(dir.resolve("enc").resolve("a(1).star").toString(), again);
    // An empty file with no extension gives notes.star when encoded.
    Path noType = Files.writeString(dir.resolve("in").resolve("notes"), "");
    String encodedNoType = api.cryptFileEncode(dir.resolve("enc").toString(), noType.toString(), false);
    assertEquals(dir.resolve("enc").resolve("notes.star").toString(), encodedNoType);
    // The first decode creates dec/notes, so the second decode collides with it and yields
    // notes(1), still of size zero.
    api.cryptFileDecode(dir.resolve("dec").toString(), encodedNoType, false);
    String decodedNoType = api.cryptFileDecode(dir.resolve("dec").toString(), encodedNoType, false);
    assertEquals(dir.resolve("dec").resolve("notes(1)").toString(), decodedNoType);
    assertEquals(0, Files.size(Path.of(decodedNoType)));
  }

  @Test
  void cryptFileErrors(@TempDir Path dir) throws Exception {
    CryptStarApi api = loadDefault();
    Path plain = Files.writeString(dir.resolve("a.txt"), "text");
    // A file without the .star type is rejected on decode.
    Exception wrongType = assertThrows(Exception.class, () -> api.cryptFileDecode(dir.toString(), plain.toString(), false));
    assertTrue(wrongType.getMessage().startsWith("File decrypt type is not supported"));
    Exception missing = assertThrows(Exception.class,
        () -> api.cryptFileEncode(dir.toString(), dir.resolve("none.txt").toString(), false));
    assertTrue(missing.getMessage().contains("not exist"));
  }
}
