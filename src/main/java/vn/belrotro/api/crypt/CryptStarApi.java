/*
 * Public facade over one loaded key: the string and byte calls go to the LoadKey's getAesCrypt
 * instance, and the file calls go to a CryptFile built on getAesCrypt16. Every method rethrows
 * failures as a plain Exception carrying only the message, so callers lose the original exception
 * type and stack trace.
 */
package vn.belrotro.api.crypt;

public class CryptStarApi {

  private AESCrypt aesCrypt;
  private CryptFile cryptFile;

  /**
   * Both crypt objects are taken from loadCrypt once here and kept for the lifetime of this
   * instance.
   */
  public CryptStarApi(LoadKey loadCrypt) {

    this.aesCrypt = loadCrypt.getAesCrypt();
    this.cryptFile = new CryptFile(loadCrypt.getAesCrypt16());
  }

  public String enCryptStr(String text) throws Exception {
    try {
      return aesCrypt.encrypt(text);
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  public String deCryptStr(String text) throws Exception {
    try {
      return aesCrypt.decrypt(text);
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  public byte[] encryptByte(byte[] byteToEncrypt) throws Exception {
    try {
      return aesCrypt.encryptByte(byteToEncrypt);
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  public byte[] decryptByte(byte[] byteToDecrypt) throws Exception {
    try {
      return aesCrypt.decryptByte(byteToDecrypt);
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Returns the path of the new ".star" file, or an empty string when the input already has that
   * extension.
   */
  public String cryptFileEncode(String dirExportEncrypt, String filePath, boolean deleteOriginal) throws Exception {
    try {
      return cryptFile.enCryptFile(dirExportEncrypt, filePath, deleteOriginal);
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  public String cryptFileDecode(String dirExportDecrypt, String filePath, boolean deleteEncrypted) throws Exception {
    try {
      return cryptFile.deCryptFile(dirExportDecrypt, filePath, deleteEncrypted);
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }


}
