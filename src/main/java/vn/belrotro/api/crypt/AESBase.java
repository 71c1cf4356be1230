/*
 * Builds AESCrypt instances whose IV string is a fixed class constant followed by the private key,
 * so buildIV sees the constant's leading bytes and the key's last byte.
 */
package vn.belrotro.api.crypt;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

class AESBase {
    private static final String APP_KEY_API = "API_KEY_PLACEHOLDER";
    private static final String APP_KEY_APP = "APP_KEY_PLACEHOLDER";

    /**
     * Always AES-256; CommonLoad calls this with appId followed by appName as the key.
     */
    public static AESCrypt buildAES256Api(String privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return new AESCrypt(AESKeyLength.AES_256, privateKey, APP_KEY_API + privateKey);
    }

    public static AESCrypt buildAES(AESKeyLength keyLength, String privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return new AESCrypt(keyLength, privateKey, APP_KEY_APP + privateKey);
    }
}
