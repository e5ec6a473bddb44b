/*
 * Orders two Comparable values by calling the first one's compareTo on the second. Any exception
 * is recorded under the uploader class, and that pair is treated as equal.
 */
package anr;

import fensatix.FensaTix;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class RankComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object otherObj) {
        int result = 0;
        Comparable ranked = (Comparable) obj;
        Object other = otherObj;
        // When isCrashed reports true for the uploader class, compareTo is skipped and every pair
        // compares as 0.
        if (!FensaTix.isCrashed(AnrReportUploader.class)) {
            try {
                Intrinsics.checkNotNullExpressionValue(other, "o2");
                return ranked.compareTo(other);
            } catch (Throwable throwable) {
                FensaTix.recordCrash(AnrReportUploader.class, throwable);
                return 0;
            }
        }
        return result;
    }
}
