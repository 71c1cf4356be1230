package vn.belrotro.api.base64;

/**
 * Defines the common encoding method for object encoders.
 */
public interface Encoder {

    /**
     * Encodes an "Object" and returns the encoded content as an Object. The Objects used here may be just about anything.
     * For example, encoding implementations may return a base32 encoded String given a byte[] or a byte[] that has been
     * chunked according to the MIME specifications for Base64 encoding given a String parameter. This parameter will
     * minimally be a byte[] and maximally a java.nio.CharBuffer. An encoder implementation will throw an ClassCastException
     * if the parameter passed in is not a suitable type.
     *
     * @param source
     *            The Object to encode
     * @return An "encoded" Object (byte[] or String).
     * @throws EncoderException
     *             an encoder exception can be thrown for any number of reasons. Some good candidates are that the
     *             parameter passed to this method is null, a param cannot be cast to the appropriate type for a
     *             specific encoder.
     */
    Object encode(Object source) throws EncoderException;

}
