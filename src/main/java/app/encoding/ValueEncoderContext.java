/*
 * Receives a single string or boolean while encoding a value.
 */
package app.encoding;

public interface ValueEncoderContext {
    ValueEncoderContext addString(String value);

    ValueEncoderContext addBoolean(boolean value);
}
