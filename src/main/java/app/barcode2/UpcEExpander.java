package app.barcode2;

/**
 * Helpers for the UPC-E format.
 */
public final class UpcEExpander extends EanUtils {

    public static final int[][] upcEMappings = {
            {56, 52, 50, 49, 44, 38, 35, 42, 41, 37},
            {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}
    };

    /**
     * Expands a UPC-E value back into its full, equivalent UPC-A code value.
     *
     * @param upce The UPC-E code to convert into a UPC-A code.
     * @return The UPC-A equivalent to the UPC-E code passed in.
     */
    public static String expandUpcE(String upce) {

        // Chars 1 to 6 are the six UPC-E digits. Input shorter than 7 chars makes getChars throw.
        final char[] upceChars = new char[6];
        upce.getChars(1, 7, upceChars, 0);
        StringBuilder result = new StringBuilder(12);
        result.append(upce.charAt(0));
        char lastChar = upceChars[5];
        // The last UPC-E digit decides where the zeros go. For "01234505": last digit '0' gives
        // "0" + "12" + "0" + "0000" + "345", and the check digit makes "012000003455".
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                result.append(upceChars, 0, 2);
                result.append(lastChar);
                result.append("0000");
                result.append(upceChars, 2, 3);
                break;
            case '3':
                result.append(upceChars, 0, 3);
                result.append("00000");
                result.append(upceChars, 3, 2);
                break;
            case '4':
                result.append(upceChars, 0, 4);
                result.append("00000");
                result.append(upceChars[4]);
                break;
            default:
                result.append(upceChars, 0, 5);
                result.append("0000");
                result.append(lastChar);
                break;
        }
        // The check digit is copied only when present, so a 7-char input yields 11 chars.
        if (upce.length() >= 8) {
            result.append(upce.charAt(7));
        }

        return result.toString();

    }

}
