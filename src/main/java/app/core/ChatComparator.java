package app.core;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Comparator backed by a Kotlin two-argument function; the sign of the Number it returns decides
 * the order.
 */
public final class ChatComparator implements Comparator {
    public final Function2 function;

    public ChatComparator(ChatMessageOrderComparator chatMessageOrderComparator) {
        this.function = chatMessageOrderComparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Function2 binaryFunction = this.function;
        Intrinsics.checkNotNullParameter(binaryFunction, "$tmp0");
        return ((Number) binaryFunction.invoke(obj, obj2)).intValue();
    }
}
