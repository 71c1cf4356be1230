/*
 * Checks that AESCrypt with a 128-bit key gives a fixed ciphertext for a short text and decrypts
 * it back, and that a key with a non-ASCII character round-trips.
 */
package vn.belrotro.api.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AESCryptTest {

  // expected value worked out with openssl: AES-128-CBC, key "123123123123123\0", IV "133123123123123\0"
  @Test
  void encryptMatchesOpensslAndDecryptsBack() throws Exception {
    AESCrypt crypt = new AESCrypt(AESKeyLength.AES_128, "123123123123123");
    assertEquals("yr2S/eCLQifMcInmv3pycA==", crypt.encrypt("hahahaha"));
    assertEquals("hahahaha", crypt.decrypt("yr2S/eCLQifMcInmv3pycA=="));
    AESCrypt nonAsciiKey = new AESCrypt(AESKeyLength.AES_128, "ékey");
    assertEquals("hahahaha", nonAsciiKey.decrypt(nonAsciiKey.encrypt("hahahaha")));
  }
}
