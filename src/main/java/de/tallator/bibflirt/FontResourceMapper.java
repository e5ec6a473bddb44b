/*
 * Maps codes 1 to 4 to font resources, with 2 and 3 both giving open_sans; any other code throws
 * NullPointerException through throw null.
 */
package de.tallator.bibflirt;

public final class FontResourceMapper {

    public static int getFontResource(int val) {
        if (val == 1) {
            return R.font.open_sans_light;
        }
        if (val == 2) {
            return R.font.open_sans;
        }
        if (val == 3) {
            return R.font.open_sans;
        }
        if (val == 4) {
            return R.font.great_vibes;
        }
        throw null;
    }
}
