/*
 * Maps the two AES variants to their key sizes in bytes, which buildKey uses as the key array
 * length.
 */
package vn.belrotro.api.crypt;

public enum AESKeyLength {
  AES_128(16),
  AES_256(32);


  private final int value;


  private AESKeyLength(int newValue) {
    value = newValue;
  }

  public int getValue() {
    return value;
  }


  /**
   * Returns null for any other size, such as 24.
   */
  public static AESKeyLength fromInt(int value) {
    for (AESKeyLength type : values()) {
      if (type.getValue() == value) {
        return type;
      }
    }
    return null;
  }
}
