/*
 * Expands a UPC-E string (leading digit, six digits, optional check digit) into a UPC-A string by
 * inserting zeros at positions chosen by the sixth digit.
 */
package app.barcode;

public final class UpceConverter extends UpcEanBase {

	public static final int[][] upcePatternTable = { { 0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25 }, { 0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A } };

	/**
	 * Needs at least 7 characters, or getChars throws. Example "01234565": the digits "123456" end
	 * in '6', so the default case gives "0"+"12345"+"0000"+"6", and then the trailing "5" is
	 * appended, giving "012345000065".
	 */
	public static String convertUpceToUpca(String upce) {
		char[] upceChars = new char[6];
		upce.getChars(1, 7, upceChars, 0);
		StringBuilder result = new StringBuilder(12);
		result.append(upce.charAt(0));
		char lastChar = upceChars[5];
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
		// The check digit is copied only when an eighth character exists.
		if (upce.length() >= 8) {
			result.append(upce.charAt(7));
		}
		return result.toString();
	}

}
