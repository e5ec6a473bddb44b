/*
 * Runtime instance of the ExecutorSkipMarker annotation, usable wherever an Annotation value is
 * expected.
 */
package network;

import java.lang.annotation.Annotation;

public final class ExecutorSkipMarkerImpl implements ExecutorSkipMarker {
    public static final ExecutorSkipMarker INSTANCE = new ExecutorSkipMarkerImpl();

    @Override
    public Class<? extends Annotation> annotationType() {
        return ExecutorSkipMarker.class;
    }

    @Override
    public boolean equals(Object o) {
        // Any ExecutorSkipMarker instance counts as equal. The hashCode of 0 matches the
        // Annotation hashCode rule for an annotation without members.
        return o instanceof ExecutorSkipMarker;
    }

    @Override
    public String toString() {
        return "@" + ExecutorSkipMarker.class.getName() + "()";
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
