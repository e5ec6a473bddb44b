// Stand-in for the country code picker library's list click handler, which the app's copy of the
// picker dialog calls as CountryItemClickListener; the library (com.rilixtech:ccp) is not served here.
package app.countrypicker;

import android.view.View;
import android.widget.AdapterView;

public class CountryItemClickListener implements AdapterView.OnItemClickListener {
    private final CountryPickerDialog dialog;

    public CountryItemClickListener(CountryPickerDialog dialog) {
        this.dialog = dialog;
    }

    /** Selects the tapped country (the divider row is null and ignored), hides the keyboard, closes. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Country country = dialog.filteredCountries.get(position);
        if (country == null) {
            return;
        }
        dialog.picker.setSelectedCountry(country);
        if (dialog.inputManager != null && dialog.searchEdit != null) {
            dialog.inputManager.hideSoftInputFromWindow(dialog.searchEdit.getWindowToken(), 0);
        }
        dialog.dismiss();
    }
}
