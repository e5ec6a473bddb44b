// Stand-in for the country code picker library's country table (its CountryUtils), which the app's
// copy of the picker dialog calls as CountryHelper; the library (com.rilixtech:ccp) is not served
// here. A small built-in table.
package app.countrypicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CountryHelper {
    private static final String[][] TABLE = {
            {"AT", "43", "Austria"}, {"AU", "61", "Australia"}, {"BE", "32", "Belgium"},
            {"BG", "359", "Bulgaria"}, {"CH", "41", "Switzerland"}, {"CZ", "420", "Czech Republic"},
            {"DE", "49", "Germany"}, {"DK", "45", "Denmark"}, {"ES", "34", "Spain"},
            {"FI", "358", "Finland"}, {"FR", "33", "France"}, {"GB", "44", "United Kingdom"},
            {"GR", "30", "Greece"}, {"HR", "385", "Croatia"}, {"HU", "36", "Hungary"},
            {"IE", "353", "Ireland"}, {"IT", "39", "Italy"}, {"LI", "423", "Liechtenstein"},
            {"LU", "352", "Luxembourg"}, {"NL", "31", "Netherlands"}, {"NO", "47", "Norway"},
            {"PL", "48", "Poland"}, {"PT", "351", "Portugal"}, {"RO", "40", "Romania"},
            {"RU", "7", "Russia"}, {"SE", "46", "Sweden"}, {"SI", "386", "Slovenia"},
            {"SK", "421", "Slovakia"}, {"TR", "90", "Turkey"}, {"UA", "380", "Ukraine"},
            {"US", "1", "United States"}};

    private static List<Country> countries;

    private CountryHelper() {
    }

    /** All countries of the table, ordered by ISO code. */
    public static synchronized List<Country> getAllCountries(Context context) {
        if (countries == null) {
            List<Country> list = new ArrayList<>();
            for (String[] row : TABLE) {
                list.add(new Country(row[0], row[1], row[2]));
            }
            countries = Collections.unmodifiableList(list);
        }
        return countries;
    }

    /** No flag images are in this build: 0, which leaves the flag view empty. */
    public static int getFlagResource(Country country) {
        return 0;
    }
}
