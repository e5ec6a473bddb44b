/*
 * Binds Country items to list rows, taking display settings from the CountryCodePicker it is
 * given. A row shows either a country (localized name, optional ISO code, phone code and flag) or,
 * for a null item, only a divider. Row views are reused through a ViewHolder kept in the view's
 * tag, so the visibility of each child is set again on every bind.
 */
package app.countrypicker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import de.tallator.bibflirt.R;

import java.util.List;
import java.util.Locale;

public class CountryAdapter extends ArrayAdapter<Country> {
  public final CountryCodePicker picker;
  /**
   * Language used to localize country names; read from the default locale when the adapter is
   * built and not changed afterwards in this code.
   */
  public String language;

  public CountryAdapter(Context context, @NonNull List<Country> countries, CountryCodePicker ccp) {
    // getView is overridden and inflates its own layout, so the resource id passed here is 0.
    super(context, 0, countries);
    this.picker = ccp;
    this.language = Locale.getDefault().getLanguage();
  }

  @NonNull @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    Country country = getItem(position);

    View view = convertView;
    ViewHolder holder;
    // Child views are looked up only for a newly inflated row; recycled rows reuse the holder
    // saved in the tag.
    if (view == null) {
      holder = new ViewHolder();
      view = LayoutInflater.from(getContext()).inflate(R.layout.country_code_picker_item_country, parent, false);

      RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.item_country_rly);
      holder.nameView = (TextView) view.findViewById(R.id.country_name_tv);
      holder.codeView = (TextView) view.findViewById(R.id.code_tv);
      holder.flagView = (ImageView) view.findViewById(R.id.flag_imv);
      holder.flagHolder = (LinearLayout) view.findViewById(R.id.flag_holder_lly);
      holder.dividerView = view.findViewById(R.id.preference_divider_view);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    if (country == null) {// null item is after preferredCountries in list. We show a divider here
      holder.dividerView.setVisibility(View.VISIBLE);
      holder.nameView.setVisibility(View.GONE);
      holder.codeView.setVisibility(View.GONE);
      holder.flagHolder.setVisibility(View.GONE);
    } else {
      // All four visibilities are reset because a recycled view may have been a divider row or had
      // its phone code hidden.
      holder.dividerView.setVisibility(View.GONE);
      holder.nameView.setVisibility(View.VISIBLE);
      holder.codeView.setVisibility(View.VISIBLE);
      holder.flagHolder.setVisibility(View.VISIBLE);
      Context context = holder.nameView.getContext();

      String name = country.name;
      String isoCode = country.isoCode.toUpperCase();
      try {
        // The name is localized from the adapter's language and the upper-cased ISO code; if the
        // Locale call throws NullPointerException, the stored name is kept.
        name = new Locale(language, isoCode).getDisplayCountry();
      } catch (NullPointerException ignored) {
      }

      // Unless mHideNameCode is set, the name and ISO code are combined through the
      // country_name_and_code string resource.
      name = !picker.mHideNameCode ? context.getString(R.string.country_name_and_code, name, isoCode) : name;
      holder.nameView.setText(name);

      // hide the phone code if the picker asks for it, else show it
      if (picker.mHidePhoneCode) {
        holder.codeView.setVisibility(View.GONE);
      } else {
        holder.codeView.setText(context.getString(R.string.phone_code, country.phoneCode));
      }

      Typeface typeFace = picker.getTypeFace();
      if (typeFace != null) {
        holder.codeView.setTypeface(typeFace);
        holder.nameView.setTypeface(typeFace);
      }

      int flagResource = CountryHelper.getFlagResource(country);
      holder.flagView.setImageResource(flagResource);

      int dialogTextColor = picker.getDialogTextColor();
      // Text color is set only when it differs from the picker's default, so otherwise rows keep
      // the color given by the layout.
      if (dialogTextColor != picker.getDefaultContentColor()) {
        holder.codeView.setTextColor(dialogTextColor);
        holder.nameView.setTextColor(dialogTextColor);
      }
    }

    return view;
  }

  public static class ViewHolder {
    public TextView nameView;
    public TextView codeView;
    public ImageView flagView;
    public LinearLayout flagHolder;
    public View dividerView;
  }
}
