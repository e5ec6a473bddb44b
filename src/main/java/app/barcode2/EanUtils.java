package app.barcode2;

import com.google.zxing.FormatException;

/**
 * Guard patterns, digit patterns and check digit helpers for EAN and UPC codes.
 */
public abstract class EanUtils extends android.support.v4.media.a_2 {

    /**
     * Each pattern lists module widths. The start guard has three modules, the middle guard five
     * and the end guard six.
     */
    public static final int[] startGuard = {1, 1, 1};
    public static final int[] middleGuard = {1, 1, 1, 1, 1};
    public static final int[] endGuard = {1, 1, 1, 1, 1, 1};

    /**
     * Each row gives four bar and space widths for one digit, and every row sums to 7 modules.
     */
    public static final int[][] lCodes = {
            {3, 2, 1, 1}, // 0
            {2, 2, 2, 1}, // 1
            {2, 1, 2, 2}, // 2
            {1, 4, 1, 1}, // 3
            {1, 1, 3, 2}, // 4
            {1, 2, 3, 1}, // 5
            {1, 1, 1, 4}, // 6
            {1, 3, 1, 2}, // 7
            {1, 2, 1, 3}, // 8
            {3, 1, 1, 2}  // 9
    };
    // The lCodes followed by the same patterns reversed.
    public static final int[][] gCodes = new int[20][];

    static {
        // Entries 10 to 19 hold lCodes[i - 10] reversed. For example, digit 0 {3, 2, 1, 1} is
        // stored at index 10 as {1, 1, 2, 3}.
        final int length = lCodes.length;
        System.arraycopy(lCodes, 0, gCodes, 0, length);
        for (int i = length; i < gCodes.length; i++) {
            int[] lCode = lCodes[i - length];
            int[] reversedCode = new int[lCode.length];
            for (int j = 0; j < reversedCode.length; j++) {
                reversedCode[j] = lCode[lCode.length - j - 1];
            }
            gCodes[i] = reversedCode;
        }
    }

    /**
     * Check the checksum.
     *
     * @param s EAN code to verify the checksum against.
     * @return true if the mod10 is verified.
     */
    public static boolean isValid(CharSequence s) {
        final int length = s.length();
        if (length == 0) {
            return false;
        }
        // Character.digit returns -1 for a non-digit, which never equals a computed check digit,
        // so such input is invalid. A single "0" counts as valid because an empty body computes 0.
        final int checkDigit = Character.digit(s.charAt(length - 1), 10);
        return computeCheckDigit(s.subSequence(0, length - 1)) == checkDigit;
    }

    /**
     * Compute the checksum.
     *
     * @param s EAN code to be checked.
     * @return The checksum for the code.
     */
    public static int computeCheckDigit(CharSequence s) {
        try {
            final int length = s.length();
            int sum = 0;
            // The rightmost digit and every second digit to its left are weighted 3. For "123" the
            // sum is (3 + 1) * 3 + 2 = 14, and (1000 - 14) % 10 = 6.
            for (int i = length - 1; i >= 0; i -= 2) {
                int digit = s.charAt(i) - '0';
                if (digit < 0 || digit > 9) {
                    throw FormatException.getFormatInstance();
                }
                sum += digit;
            }
            sum *= 3;
            for (int i = length - 2; i >= 0; i -= 2) {
                int digit = s.charAt(i) - '0';
                if (digit < 0 || digit > 9) {
                    throw FormatException.getFormatInstance();
                }
                sum += digit;
            }
            // The result stays within 0..9 only while sum is at most 1000. An empty input gives 0.
            return (1000 - sum) % 10;
        } catch (Throwable thrown) {
            // FormatException is checked. It is rethrown unchanged and undeclared, so callers see
            // it without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
