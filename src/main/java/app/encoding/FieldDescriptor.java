/*
 * Identifies an encodable field by name and by a map of properties keyed by class; equality and
 * hashing use both.
 */
package app.encoding;

import java.util.Collections;
import java.util.Map;

import app.text.StringFormatter;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Descriptor with no properties; two such descriptors are equal exactly when their names are
     * equal.
     */
    public static FieldDescriptor withName(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (this != obj) {
            if (!(obj instanceof FieldDescriptor)) {
                return false;
            }
            FieldDescriptor other = (FieldDescriptor) obj;
            if (!this.name.equals(other.name) || !this.properties.equals(other.properties)) {
                return false;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Example: name "a" (hash 97) with empty properties (hash 0) gives 0 + 97 * 31 = 3007.
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = StringFormatter.newBuilder("FieldDescriptor{name=");
        builder.append(this.name);
        builder.append(", properties=");
        // Only the property values are printed, not their class keys.
        builder.append(this.properties.values());
        builder.append("}");
        return builder.toString();
    }
}
