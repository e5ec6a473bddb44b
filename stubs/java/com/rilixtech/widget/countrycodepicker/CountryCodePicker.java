// Stand-in for the country code picker library (com.rilixtech:ccp), because it is not served here.
// A text view showing the selected country's calling code ("(DE) +49"); a click opens the app's
// own copy of the library's dialog (app.countrypicker.CountryPickerDialog). The countries come
// from the small table in app.countrypicker.CountryHelper. Only the members the app calls.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.countrypicker.Country;
import app.countrypicker.CountryHelper;
import app.countrypicker.CountryPickerDialog;
import app.countrypicker.OpenDialogClickListener;

public class CountryCodePicker extends TextView {
    /** No colour set: the dialog keeps its layout's colours. */
    private static final int NO_COLOR = 0;

    /**
     * The app's merged callback classes (app/scheduling/CallbackRouter, app/callbacks3/
     * CallbackDispatcher) list this interface without implementing any method for it, so it has none.
     */
    public interface a_2 {
    }

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    /** A parsed number: d is the country calling code (e.g. 49). */
    public static final class PhoneNumber {
        public final int d;
        final String nationalNumber;

        PhoneNumber(int countryCode, String nationalNumber) {
            this.d = countryCode;
            this.nationalNumber = nationalNumber;
        }
    }

    public boolean mHideNameCode;
    public boolean mHidePhoneCode;
    public boolean mSelectionDialogShowSearch = true;
    public boolean mKeyboardAutoPopOnSearch = true;
    public CountryPickerDialog mCountryCodeDialog;
    /** When set, h() selects the device's country (SIM, else network, else locale). */
    public boolean H = true;

    private Country selected;
    private TextView registeredPhoneNumberTextView;
    private OnCountryChangeListener onCountryChangeListener;
    private List<Country> preferredCountries = new ArrayList<>();
    private List<Country> customCountries = new ArrayList<>();

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OpenDialogClickListener(this));
        Country initial = findByNameCode(Locale.getDefault().getCountry());
        show(initial != null ? initial : findByNameCode("DE"));
    }

    /** Selects the device's country when the table has it; otherwise the selection stays. */
    public void h() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String[] candidates = {
                tm != null ? tm.getSimCountryIso() : null,
                tm != null ? tm.getNetworkCountryIso() : null,
                Locale.getDefault().getCountry()};
        for (String iso : candidates) {
            Country country = findByNameCode(iso);
            if (country != null) {
                setSelectedCountry(country);
                return;
            }
        }
    }

    public void setSelectedCountry(Country country) {
        if (country == null || country == selected) {
            return;
        }
        show(country);
        if (onCountryChangeListener != null) {
            onCountryChangeListener.onCountrySelected(country);
        }
    }

    /** Selects the country with this calling code (preferred countries first); unknown codes are ignored. */
    public void setCountryForPhoneCode(int phoneCode) {
        String code = String.valueOf(phoneCode);
        for (Country country : preferredCountries) {
            if (country.phoneCode.equals(code)) {
                setSelectedCountry(country);
                return;
            }
        }
        for (Country country : CountryHelper.getAllCountries(getContext())) {
            if (country.phoneCode.equals(code)) {
                setSelectedCountry(country);
                return;
            }
        }
    }

    public int getSelectedCountryCodeAsInt() {
        return Integer.parseInt(selected.phoneCode);
    }

    /** The field holding the national number; getPhoneNumber/getNumber read it. */
    public void setRegisteredPhoneNumberTextView(TextView textView) {
        registeredPhoneNumberTextView = textView;
    }

    /**
     * The selected country code with the digits of the registered field (leading trunk zeros
     * dropped); null when there is no field or fewer than 2 digits, which can't be a number.
     */
    public PhoneNumber getPhoneNumber() {
        if (registeredPhoneNumberTextView == null || selected == null) {
            return null;
        }
        String digits = registeredPhoneNumberTextView.getText().toString().replaceAll("[^0-9]", "")
                .replaceFirst("^0+", "");
        if (digits.length() < 2) {
            return null;
        }
        return new PhoneNumber(getSelectedCountryCodeAsInt(), digits);
    }

    /** The full number in E.164 form, e.g. "+4915112345678"; null when getPhoneNumber() is null. */
    public String getNumber() {
        PhoneNumber number = getPhoneNumber();
        return number == null ? null : "+" + number.d + number.nationalNumber;
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        onCountryChangeListener = listener;
    }

    public List<Country> getPreferredCountries() {
        return preferredCountries;
    }

    public List<Country> getCustomCountries() {
        return customCountries;
    }

    /** This stand-in reads no XML attributes, so there are no custom master countries. */
    public void refreshCustomMasterList() {
        customCountries = new ArrayList<>();
    }

    /** This stand-in reads no XML attributes, so there are no preferred countries. */
    public void refreshPreferredCountries() {
        preferredCountries = new ArrayList<>();
    }

    /** No custom typeface is set here. */
    public Typeface getTypeFace() {
        return null;
    }

    public int getDialogTextColor() {
        return NO_COLOR;
    }

    public int getDefaultContentColor() {
        return NO_COLOR;
    }

    public int getBackgroundColor() {
        return NO_COLOR;
    }

    public int getDefaultBackgroundColor() {
        return NO_COLOR;
    }

    private void show(Country country) {
        selected = country;
        String code = mHidePhoneCode ? "" : "+" + country.phoneCode;
        setText(mHideNameCode ? code : ("(" + country.isoCode + ") " + code).trim());
    }

    private Country findByNameCode(String iso) {
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        for (Country country : CountryHelper.getAllCountries(getContext())) {
            if (country.isoCode.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }
}
