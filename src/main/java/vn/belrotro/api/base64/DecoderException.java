package vn.belrotro.api.base64;

/**
 * Thrown when a {@link Decoder} fails.
 */
public class DecoderException extends Exception {
}
