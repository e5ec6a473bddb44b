/*
 * Shared tables and check-digit arithmetic for UPC/EAN barcodes. The guard arrays and lPatterns
 * are fixed width tables indexed by digit, and a static initializer builds lAndGPatterns from
 * lPatterns once, at class load. isChecksumValid splits off the last character and asks
 * computeChecksumDigit to recompute it from the rest.
 */
package app.barcode;

import com.google.zxing.FormatException;

public abstract class UpcEanBase extends android.support.v4.media.a_2 {

    public static final int[] startGuard = { 1, 1, 1 };
    public static final int[] middleGuard = { 1, 1, 1, 1, 1 };
    public static final int[] centerGuard = { 1, 1, 1, 1, 1, 1 };
    public static final int[][] lPatterns = { { 3, 2, 1, 1 }, // 0
            { 2, 2, 2, 1 }, // 1
            { 2, 1, 2, 2 }, // 2
            { 1, 4, 1, 1 }, // 3
            { 1, 1, 3, 2 }, // 4
            { 1, 2, 3, 1 }, // 5
            { 1, 1, 1, 4 }, // 6
            { 1, 3, 1, 2 }, // 7
            { 1, 2, 1, 3 }, // 8
            { 3, 1, 1, 2 } // 9
    };
    /**
     * Twenty rows: 0-9 are the lPatterns rows and 10-19 are the same widths reversed, e.g. digit
     * 3's {1,4,1,1} becomes {1,1,4,1} at index 13.
     */
    public static final int[][] lAndGPatterns;

    static {
        // First ten entries are the L patterns, the next ten are the same widths reversed
        lAndGPatterns = new int[20][];
        // arraycopy copies row references, so the first ten rows are the very arrays held in
        // lPatterns.
        System.arraycopy(lPatterns, 0, lAndGPatterns, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = lPatterns[i - 10];
            int[] reversedWidths = new int[widths.length];
            for (int j = 0; j < reversedWidths.length; j++) {
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            lAndGPatterns[i] = reversedWidths;
        }
    }

    /**
     * Empty input returns false. A non-digit last character gives -1 from Character.digit, which
     * never equals a computed 0-9 digit, so the result is false. A non-digit elsewhere throws
     * FormatException.
     */
    public static boolean isChecksumValid(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }

        int check = Character.digit(s.charAt(length - 1), 10);
        int calculatedCheck = computeChecksumDigit(s.subSequence(0, length - 1));
        return calculatedCheck == check;
    }

    /**
     * Example "03600029145": the weight-3 digits 5,1,2,0,6,0 sum to 14, times 3 is 42; the other
     * digits 4,9,0,0,3 add 16, giving 58, and (1000-58)%10 = 2.
     */
    public static int computeChecksumDigit(CharSequence s) throws FormatException {
        // Digits at odd positions from the right are weighted by 3
        int sum = 0;
        for (int i = s.length() - 1; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = s.length() - 2; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        return (1000 - sum) % 10;
    }

}
