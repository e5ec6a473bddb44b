/*
 * Two static helpers: one throws IllegalArgumentException when an int flag is zero, the other
 * formats a string resource and shows it in a TextView.
 */
package de.tallator.bibflirt;

import android.content.res.Resources;
import android.widget.TextView;

import java.util.Arrays;

public final class UiUtils {

    public static void checkArgument(int expression, String errorMessage) {
        if (expression == 0) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static void setTextResource(Object[] args, int lenga, Resources res, int resId, String resName, TextView view) {
        // Arrays.copyOf keeps the first lenga args; a larger lenga pads the array with nulls.
        String foods = res.getString(resId, Arrays.copyOf(args, lenga));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(foods, resName);
        view.setText(foods);
    }
}
