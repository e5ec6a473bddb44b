/*
 * Opens the picker's country dialog on click. The dialog is created once and stored on the picker,
 * so later clicks reuse the same dialog and its list.
 */
package app.countrypicker;

import android.view.View;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public class OpenDialogClickListener implements View.OnClickListener {
	public final CountryCodePicker picker;

	public OpenDialogClickListener(CountryCodePicker ccp) {
		this.picker = ccp;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the picker reports that it is not clickable.
		if (picker.isClickable()) {
			if (picker.mCountryCodeDialog == null) {
				picker.mCountryCodeDialog = new CountryPickerDialog(picker);
			}
			picker.mCountryCodeDialog.show();
		}
	}
}
