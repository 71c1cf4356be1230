package vn.belrotro.api.base64;

/**
 * Thrown when an {@link Encoder} fails.
 */
public class EncoderException extends Exception {
}
