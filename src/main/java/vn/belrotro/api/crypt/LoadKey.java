/*
 * Loads a key string through CommonLoad during construction and builds two AESCrypt instances from
 * it, one with the caller's key length and one fixed at AES_128.
 */
package vn.belrotro.api.crypt;

class LoadKey {
    private AESCrypt aesCrypt;
    private AESCrypt aesCrypt16;

    public LoadKey(
            final int port,
            final String urlServer,
            final String appName,
            final String appId,
            final AESKeyLength keyLength
    ) throws Exception {
        // Any failure while loading or building propagates out of the constructor.
        this.initLoad(port, urlServer, appName, appId, keyLength);
    }

    private void initLoad(
            final int port,
            final String urlServer,
            final String appName,
            final String appId,
            AESKeyLength keyLength
    ) throws Exception {
        CommonLoad commonLoad = new CommonLoad(port, urlServer);
        String privateKey = commonLoad.loadKey(appName, appId);
        this.aesCrypt = AESBase.buildAES(keyLength, privateKey);
        // Uses the same key string as above but always AES_128, whatever keyLength was given.
        this.aesCrypt16 = AESBase.buildAES(AESKeyLength.AES_128, privateKey);
    }

    public AESCrypt getAesCrypt() {
        return aesCrypt;
    }

    public AESCrypt getAesCrypt16() {
        return aesCrypt16;
    }
}
