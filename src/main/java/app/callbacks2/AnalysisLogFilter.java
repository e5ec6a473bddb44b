/*
 * Accepts a file name only when the whole name is "analysis_log_" followed by one or more digits
 * and the json suffix, so "analysis_log_7.json" passes while "analysis_log_.json" fails; the
 * directory argument is ignored.
 */
package app.callbacks2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class AnalysisLogFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public boolean accept(File dir, String name) {
        Intrinsics.checkNotNullExpressionValue(name, "name");
        String format = String.format("^%s[0-9]+.json$", Arrays.copyOf(new Object[]{"analysis_log_"}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        Pattern compile = Pattern.compile(format);
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        return compile.matcher(name).matches();
    }
}
