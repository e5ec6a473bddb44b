/*
 * Turns a two-argument function into a Comparator; whatever the function returns must be a Number,
 * and its int value becomes the comparison result.
 */
package app.core;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class MessageComparator implements Comparator {
    public final Function2 function;

    public MessageComparator(Function2 chatMessageTimeComparator) {
        this.function = chatMessageTimeComparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Function2 binaryFunction = this.function;
        Intrinsics.checkNotNullParameter(binaryFunction, "$tmp0");
        // A non-Number result throws ClassCastException here.
        return ((Number) binaryFunction.invoke(obj, obj2)).intValue();
    }
}
