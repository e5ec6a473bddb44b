/*
 * Static helpers that format a plural resource string from the first count arguments, join a
 * class's simple name with two suffixes, and fetch the first Realm match on an int field.
 */
package app.dispatch;

import android.content.res.Resources;

import io.realm.RealmQuery;

import java.util.Arrays;

public final class AppUtils {
    public static String getQuantityStringFormatted(Object[] formatArgs, int count, Resources resources, int id, int quantity, String classNote) {
        // Arrays.copyOf keeps the first count arguments, and a count above the array length pads
        // the rest with nulls.
        String string = resources.getQuantityString(id, quantity, Arrays.copyOf(formatArgs, count));
        k8.a_2.e(string, classNote);
        return string;
    }
    public static String joinSimpleNames(Class realmClass, StringBuilder builder, String className1, String className2) {
        builder.append(realmClass.getSimpleName());
        builder.append(className1);
        builder.append(realmClass.getSimpleName());
        builder.append(className2);
        return builder.toString();
    }
    public static Object queryEqualsAndFirst(int param, RealmQuery query, String fieldName) {
        // equalTo narrows the caller's query in place, and findFirst yields null when no object
        // matches.
        query.equalTo(fieldName, param);
        return query.findFirst();
    }
}
