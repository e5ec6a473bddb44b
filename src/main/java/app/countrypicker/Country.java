/*
 * Immutable country record holding an ISO code, a phone code and a name, with a case-insensitive
 * substring search over all three.
 */
package app.countrypicker;

public class Country {
	public final String isoCode;
	public final String phoneCode;
	public final String name;

	public Country(String isoCode, String phoneCode, String name) {
		this.isoCode = isoCode;
		this.phoneCode = phoneCode;
		this.name = name;
	}

	/**
	 * keyword must be non-null because toLowerCase is called on it; an empty keyword matches every
	 * country, since any string contains "".
	 */
	public boolean matches(String keyword) {
		boolean matched = false;
		String key = keyword.toLowerCase();
		if (name.toLowerCase().contains(key)) {
			matched = true;
		} else if (isoCode.toLowerCase().contains(key) || phoneCode.toLowerCase().contains(key)) {
			matched = true;
		}

		return matched;
	}
}
