/*
 * Filters the dialog's country list again on each edit of the search text and shows the no-result
 * message when nothing matches.
 */
package app.countrypicker;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.List;

public class SearchWatcher implements TextWatcher {
	public final CountryPickerDialog dialog;

	public SearchWatcher(CountryPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		dialog.noResultText.setVisibility(View.GONE);
		String query = s.toString();
		query = query.toLowerCase();
		// A leading '+' is dropped, so typing "+49" searches for "49" in names, ISO codes and
		// phone codes.
		if (query.length() > 0 && query.charAt(0) == '+') {
			query = query.substring(1);
		}
		List<Country> filteredCountries = dialog.filterCountries(query);
		dialog.filteredCountries = filteredCountries;

		if (dialog.filteredCountries.size() == 0) {
			dialog.noResultText.setVisibility(View.VISIBLE);
		}
		// filterCountries refilled the list the adapter already holds, so a change notice is
		// enough to redraw the rows.
		dialog.adapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// nothing to do
	}
}
