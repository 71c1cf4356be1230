/*
 * Encrypts whole files into a ".star" container and back. The container holds a 16-byte size
 * header and the encrypted original file name, then repeated pairs of a 16-byte header and an
 * encrypted chunk of up to 100 MB of plain data. Each chunk is encrypted separately with the same
 * key and IV, so decryption reads a header, then exactly that many bytes, and decrypts them on
 * their own. Output names pass through checkFileName, so existing files are not overwritten.
 */
package vn.belrotro.api.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class CryptFile {

  // extension of encrypted files
  private final String CRYPT_FILE_TYPE = ".star";
  // buffer size
  private static final int BUFFER_SIZE = 100 * 1024 * 1024; // 100 Mb
  private final int HEAD_DATA_SIZE = 16;
  private AESCrypt crypt;

  public CryptFile(AESCrypt crypt) {
    this.crypt = crypt;
  }

  public String enCryptFile(String folderExportEncrypt, String filePath, boolean deleteOriginal) throws Exception {

    validate(folderExportEncrypt, filePath);
    File file = new File(filePath);
    // Files already ending in ".star" are skipped and an empty string is returned.
    if(file.getName().endsWith(CRYPT_FILE_TYPE)) return "";

    String cryptFileName = checkFileName(folderExportEncrypt + File.separator + convertCryptName(file.getName()));

    File fileCrypt = new File(cryptFileName);
    if (fileCrypt.exists()) {
      fileCrypt.delete();
    }
    FileInputStream fileIn = null;
    try {
      fileIn = new FileInputStream(filePath);
      long remaining = fileGetBytesLength(file);
      byte[] buffer = encodeFileName(file.getName());
      // The first write does not append, which truncates the new file; all later writes append.
      createFileWithData(getByteDataSize(buffer.length), fileCrypt, false);
      createFileWithData(buffer, fileCrypt, true);
      byte[] bufferRead = null;
      while (remaining > 0) {
        // Allocated on the first pass and again only when the remaining size drops below
        // BUFFER_SIZE, that is, for a final shorter chunk.
        if (bufferRead == null || bufferRead.length != Math.min(remaining, BUFFER_SIZE)) {
          bufferRead = new byte[(int) Math.min(remaining, BUFFER_SIZE)];
        }
        remaining -= fileIn.readNBytes(bufferRead, 0, bufferRead.length);
        // PKCS5 padding makes each encrypted chunk a multiple of 16 bytes and longer than its
        // input, e.g. 100 plain bytes give 112.
        buffer = crypt.encryptByte(bufferRead);
        createFileWithData(getByteDataSize(buffer.length), fileCrypt, true);
        createFileWithData(buffer, fileCrypt, true);
      }
      if (deleteOriginal) file.delete();
    } finally {
      closeFileInputStream(fileIn);
    }

    return fileCrypt.getPath();
  }

  public String deCryptFile(String folderExportDeCrypt, String filePathDecrypt, boolean deleteEncrypted) throws Exception {
    validate(folderExportDeCrypt, filePathDecrypt);
    if (!filePathDecrypt.endsWith(CRYPT_FILE_TYPE))
      throw new IOException("File decrypt type is not supported. File: " + filePathDecrypt);
    File file = new File(filePathDecrypt);
    String decryptFileName = "";
    File fileDecrypt = new File(folderExportDeCrypt);

    FileInputStream fileIn = null;
    try {
      fileIn = new FileInputStream(file);
      long remaining = fileGetBytesLength(file);
      byte[] bufferHeader = new byte[HEAD_DATA_SIZE];
      byte[] buffer = null;
      int sizeBuffer = 0;
      // For an empty input file nothing is created, and because decryptFileName stays empty the
      // method returns an empty path.
      if (remaining > 0) {
        remaining -= fileIn.readNBytes(bufferHeader, 0, HEAD_DATA_SIZE);
        sizeBuffer = decodeDataSize(bufferHeader);
        buffer = new byte[sizeBuffer];
        remaining -= fileIn.readNBytes(buffer, 0, sizeBuffer);
        // The decrypted original name is placed in the export folder and made unique; the empty
        // write creates or truncates that file before chunks are appended.
        decryptFileName = checkFileName(folderExportDeCrypt + File.separator + decodeFileName(buffer));
        createFileWithData(new byte[0], new File(decryptFileName), false);
      }
      fileDecrypt = new File(decryptFileName);
      while (remaining > 0) {
        remaining -= fileIn.readNBytes(bufferHeader, 0, HEAD_DATA_SIZE);
        sizeBuffer = decodeDataSize(bufferHeader);
        if (buffer.length != sizeBuffer)
          buffer = new byte[sizeBuffer];
        remaining -= fileIn.readNBytes(buffer, 0, sizeBuffer);

        createFileWithData(crypt.decryptByte(buffer), fileDecrypt, true);
      }
      if (deleteEncrypted) file.delete();
    } finally {
      closeFileInputStream(fileIn);
    }
    return fileDecrypt.getPath();
  }

  /**
   * Inserts "(n)" before the extension and counts up until the path is free, e.g. "out/a.star",
   * then "out/a(1).star", then "out/a(2).star"; a dot that appears only in a folder name counts as
   * no extension, so the number goes at the end.
   */
  private String checkFileName(String filePathCrypt) {
    int i = 0;
    String newFilePath = filePathCrypt;
    int idxType = filePathCrypt.lastIndexOf(".");
    if (idxType <= filePathCrypt.lastIndexOf(File.separator)) idxType = filePathCrypt.length();
    while (new File(newFilePath).exists()) {
      newFilePath = filePathCrypt.substring(0, idxType) + "(" + (++i) + ")" + filePathCrypt.substring(idxType, filePathCrypt.length());
    }
    return newFilePath;
  }

  /**
   * Creates the export folder if it is missing, but only its last level since mkdir is used; then
   * requires the input to be an existing regular file.
   */
  private void validate(String folderExport, String filePath) throws IOException {
    File folderEx = new File(folderExport);
    File file = new File(filePath);
    if (!folderEx.exists()) folderEx.mkdir();
    if (!folderEx.isDirectory())
      throw new IOException("Input Folder Export: " + folderExport + " is not directory.");
    if (!file.exists())
      throw new IOException("Input File Crypt : " + filePath + " not exist.");
    if (!file.isFile())
      throw new IOException("Input File Crypt : " + filePath + " is not file.");
  }

  /**
   * Opens and closes a new stream on every call, so each header and chunk is its own open, write
   * and close.
   */
  private void createFileWithData(byte[] b, File filePath, boolean isAppend) throws IOException {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(filePath, isAppend);
      fos.write(b);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
          System.out.println(e);
        }

      }
    }
  }


  private String decodeFileName(byte[] fileName) throws Exception {
    return new String(crypt.decryptByte(fileName), "UTF-8");
  }

  private byte[] encodeFileName(String fileName) throws Exception {
    return crypt.encryptByte(fileName.getBytes("UTF-8"));
  }

  // writes the size as decimal text into a zero-padded 16 byte header
  private byte[] getByteDataSize(int size) throws Exception {
    // Example: size 112 becomes the bytes '1','1','2' followed by thirteen zeros.
    byte[] sizeBytes = new byte[HEAD_DATA_SIZE];
    byte[] b = Integer.toString(size).getBytes("UTF-8");
    int len = b.length;
    if (len > sizeBytes.length) len = sizeBytes.length;
    System.arraycopy(b, 0, sizeBytes, 0, len);
    return sizeBytes;
  }

  /**
   * Reads header bytes up to the first zero and parses them as a decimal int, so the header above
   * gives 112; non-digit bytes throw NumberFormatException.
   */
  private int decodeDataSize(byte[] dataSize) throws Exception {
    int size = 0;
    for (byte b : dataSize) {
      if (b == 0) break;
      size += 1;
    }
    byte[] sizeBytes = new byte[size];
    int len = dataSize.length;
    if (len > sizeBytes.length) len = sizeBytes.length;
    System.arraycopy(dataSize, 0, sizeBytes, 0, len);
    return Integer.parseInt(new String(sizeBytes, "UTF-8"));
  }

  /**
   * Replaces the last extension with ".star", e.g. "report.pdf" becomes "report.star" and "README"
   * becomes "README.star".
   */
  private String convertCryptName (String fileName){
    int idxType = fileName.lastIndexOf(".");
    return fileName.substring(0, idxType < 0 ? fileName.length() : idxType)
            .concat(CRYPT_FILE_TYPE);
  }


    public long fileGetBytesLength(File fileCheck) {
        return (fileCheck == null || !fileCheck.exists()) ? 0 : fileCheck.length();
    }


  private void closeFileInputStream(FileInputStream fileIn) {
    try {
      if (fileIn != null) fileIn.close();
    } catch (Exception e) {
      System.out.println(e);
    }
  }

}
