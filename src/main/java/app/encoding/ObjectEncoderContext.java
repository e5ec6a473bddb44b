/*
 * Receives named fields during object encoding; each add returns a context, so calls can be
 * chained.
 */
package app.encoding;

public interface ObjectEncoderContext {
    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object value);

    ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int value);

    ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long value);

    ObjectEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean value);
}
