/*
 * Dialog that lists countries for a CountryCodePicker and filters them as the user types. onCreate
 * builds the views, applies the picker's font and colors, and picks the master list: custom
 * countries when there are any, otherwise all known ones. It then fills an adapter from
 * filterCountries(""). filterCountries refills one shared list in place and the adapter is built
 * over that same list, so a later search only needs notifyDataSetChanged. Matching preferred
 * countries come first, followed by a null entry that the adapter draws as a divider.
 */
package app.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import de.tallator.bibflirt.R;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerDialog extends Dialog {
  public CountryCodePicker picker;
  public RelativeLayout dialogLayout;
  public TextView titleText;
  public EditText searchEdit;
  public TextView noResultText;
  public ListView countryList;
  /**
   * Master list searched by filterCountries; it must be assigned before that method runs, or the
   * loop over it throws.
   */
  public List<Country> allCountries;
  /**
   * The one list reused by every filter call; the adapter holds this same object.
   */
  public List<Country> searchResults;
  public CountryAdapter adapter;
  public List<Country> filteredCountries;
  public InputMethodManager inputManager;

  public CountryPickerDialog(CountryCodePicker ccp) {
    super(ccp.getContext());

    picker = ccp;
  }

  /**
   * Returns the matching preferred countries, then a null divider if any of them matched, then
   * every matching country from allCountries. Example: with preferred [DE, AT] and keyword "",
   * every country matches, giving DE, AT, null, followed by the whole master list.
   */
  public final List<Country> filterCountries(String keyword) {
    if (searchResults == null) {
      searchResults = new ArrayList<>();
    } else {
      searchResults.clear();
    }

    List<Country> preferred = picker.getPreferredCountries();
    if (preferred != null && preferred.size() > 0) {
      for (Country country : preferred) {
        if (country.matches(keyword)) {
          searchResults.add(country);
        }
      }

      // add a divider at the end of matched preferredCountries
      if (searchResults.size() > 0) {
        searchResults.add(null);
      }
    }

    for (Country country : allCountries) {
      if (country.matches(keyword)) {
        searchResults.add(country);
      }
    }

    return searchResults;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.country_code_picker_layout_picker_dialog);

    dialogLayout = (RelativeLayout) findViewById(R.id.dialog_rly);
    countryList = (ListView) findViewById(R.id.country_dialog_lv);
    titleText = (TextView) findViewById(R.id.title_tv);
    searchEdit = (EditText) findViewById(R.id.search_edt);
    noResultText = (TextView) findViewById(R.id.no_result_tv);

    countryList.setLayoutDirection(picker.getLayoutDirection());

    // apply typeFace if any
    if (picker.getTypeFace() != null) {
      Typeface typeFace = picker.getTypeFace();
      titleText.setTypeface(typeFace);
      searchEdit.setTypeface(typeFace);
      noResultText.setTypeface(typeFace);
    }

    // dialog background color
    if (picker.getBackgroundColor() != picker.getDefaultBackgroundColor()) {
      dialogLayout.setBackgroundColor(picker.getBackgroundColor());
    }

    // apply text color
    if (picker.getDialogTextColor() != picker.getDefaultContentColor()) {
      int dialogTextColor = picker.getDialogTextColor();
      titleText.setTextColor(dialogTextColor);
      noResultText.setTextColor(dialogTextColor);
      searchEdit.setTextColor(dialogTextColor);
      // The hint uses the text color with 70% of its alpha; for alpha 255 that is round(178.5) =
      // 179.
      searchEdit.setHintTextColor(Color.argb(Math.round(Color.alpha(dialogTextColor) * 0.7f), Color.red(dialogTextColor), Color.green(dialogTextColor), Color.blue(dialogTextColor)));
    }

    picker.refreshCustomMasterList();
    picker.refreshPreferredCountries();
    // use the custom countries if there are any, else all known countries
    picker.refreshCustomMasterList();
    allCountries = picker.getCustomCountries() != null && picker.getCustomCountries().size() > 0
        ? picker.getCustomCountries()
        : CountryHelper.getAllCountries(picker.getContext());
    // This must come after allCountries is set; the empty keyword matches every country, so the
    // dialog opens with the full list.
    filteredCountries = filterCountries("");
    adapter = new CountryAdapter(getContext(), filteredCountries, picker);
    ListView listView = countryList;

    if (!picker.mSelectionDialogShowSearch) {
      // without search, let the list wrap its content
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      listView.setLayoutParams(params);
    }

    listView.setOnItemClickListener(new CountryItemClickListener(this));
    listView.setAdapter(adapter);

    // The input method manager may be null; the soft keyboard is forced open only when it is
    // non-null, search is shown and mKeyboardAutoPopOnSearch is set.
    inputManager = (InputMethodManager) picker.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (picker.mSelectionDialogShowSearch) {
      if (searchEdit != null) {
        // Each text change runs filterCountries again through SearchWatcher.
        searchEdit.addTextChangedListener(new SearchWatcher(this));

        if (picker.mKeyboardAutoPopOnSearch) {
          if (inputManager != null) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
          }
        }
      }
    } else {
      searchEdit.setVisibility(View.GONE);
    }
  }

}
