/*
 * Adapts a ChatMessageOrderComparator to a raw Comparator by forwarding every compare call to it
 * unchanged, so ordering and null handling come entirely from the wrapped comparator.
 */
package app.core;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ChatComparator implements Comparator {
    public final Comparator function;

    public ChatComparator(ChatMessageOrderComparator chatMessageOrderComparator) {
        this.function = chatMessageOrderComparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return this.function.compare(obj, obj2);
    }
}
