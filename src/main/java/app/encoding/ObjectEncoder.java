/*
 * Writes a value's fields into a context of the given type.
 */
package app.encoding;

public interface ObjectEncoder<TValue, TContext> {
    void encode(TValue payload, TContext context);
}
