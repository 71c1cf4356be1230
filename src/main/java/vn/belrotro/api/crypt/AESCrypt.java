/*
 * Wraps one AES/CBC/PKCS5 Cipher with a key and IV fixed at construction. Each encrypt or decrypt
 * call re-initialises the shared cipher before doFinal, so no state is carried between calls, but
 * calls on one instance must not run at the same time. The string methods add Base64 through
 * Base64String, while the byte methods return raw cipher bytes.
 */
package vn.belrotro.api.crypt;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import vn.belrotro.api.base64.Base64String;

class AESCrypt {

  private final IvParameterSpec ivParameterSpec;
  private final SecretKeySpec secretKeySpec;
  private final Cipher cipher;


  /**
   * The key comes from privateKey and the IV from the separate iv16Char string.
   */
  public AESCrypt(AESKeyLength keyLength, String privateKey, String iv16Char) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
    ivParameterSpec = new IvParameterSpec(buildIV(iv16Char));
    secretKeySpec = new SecretKeySpec(buildKey(keyLength, privateKey), "AES");
    cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
  }

  /**
   * Key and IV both come from privateKey, so an empty key throws in buildIV when it reads b[0].
   */
  public AESCrypt(AESKeyLength keyLength, String privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
    ivParameterSpec = new IvParameterSpec(buildIV(privateKey));
    secretKeySpec = new SecretKeySpec(buildKey(keyLength, privateKey), "AES");
    cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
  }


  public String encrypt(String toBeEncrypt)
          throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
          InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
    // getBytes() here and new String in decrypt use the platform default charset, unlike buildKey
    // and buildIV, which use UTF-8.
    byte[] encrypted = cipher.doFinal(toBeEncrypt.getBytes());
    return Base64String.encodeBase64String(encrypted);
  }

  public String decrypt(String encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException,
          BadPaddingException, IllegalBlockSizeException {
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
    // Input must be Base64 of a whole number of 16-byte blocks; a wrong key or corrupted data
    // usually surfaces as BadPaddingException.
    byte[] decryptedBytes = cipher.doFinal(Base64String.decodeBase64(encrypted));
    return new String(decryptedBytes);
  }


  public byte[] encryptByte(byte[] toBeEncrypt)
          throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
          InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
    byte[] encrypted = cipher.doFinal(toBeEncrypt);
    return encrypted;
  }

  public byte[] decryptByte(byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
    byte[] decryptedBytes = cipher.doFinal(encrypted);
    return decryptedBytes;
  }

  /**
   * Copies the UTF-8 key into a zero-filled array of exactly keyLength bytes and drops any extra
   * bytes; for example "abc" with AES_128 gives three bytes followed by thirteen zeros.
   */
  private byte[] buildKey(AESKeyLength keyLength, String key) throws UnsupportedEncodingException {
    byte[] keyBytes = new byte[keyLength.getValue()];
    byte[] b = key.getBytes("UTF-8");
    int len = b.length;
    if (len > keyBytes.length) len = keyBytes.length;
    System.arraycopy(b, 0, keyBytes, 0, len);
    return keyBytes;
  }

  // IV is the first 16 key bytes, with the last key byte placed at a position picked by the first key byte
  private byte[] buildIV(String key) throws UnsupportedEncodingException {
    byte[] ivBytes = new byte[16];
    byte[] b = key.getBytes("UTF-8");
    int len = b.length;
    if (len > ivBytes.length) len = ivBytes.length;
    System.arraycopy(b, 0, ivBytes, 0, len);
    // Example: a first key byte of 0x41 gives 65 % 16 = 1, so index 1 is overwritten by the last
    // key byte, which may lie beyond the first 16.
    int mod = (b[0] & 0xFF) % 16;
    ivBytes[mod] = b[b.length - 1];
    return ivBytes;
  }

  /**
   * Demo run that prints the Base64 ciphertext of a long digit string.
   */
  public static void main(String[] args) throws Exception {
    String s = "123123123123123112312312312312311231231231231231123123123123123123123123123123112312312312312311231231231231231123123123123123";
    AESCrypt aes = new AESCrypt(AESKeyLength.AES_128, "123123123123123");
    System.out.println("-->" + aes.encrypt(s) + "|");
  }

}
