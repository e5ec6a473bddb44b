/*
 * Accepts a file when its name alone wholly matches the pattern: with cpu[0-9]+, cpu10 passes and
 * cpufreq fails.
 */
package util.concurrent;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class CpuDirFilter implements FileFilter {
   public final Pattern pattern;

   public CpuDirFilter(Pattern p) {
      this.pattern = p;
   }

   public final boolean accept(File pathname) {
      return this.pattern.matcher(pathname.getName()).matches();
   }
}
