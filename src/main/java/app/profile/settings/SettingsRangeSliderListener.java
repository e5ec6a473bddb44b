/*
 * Forwards every change of the settings screen's range slider to
 * SettingsFragment.onAgeRangeChanged with the fragment and the slider. The value and fromUser
 * arguments are ignored, so changes the user did not make are handled too.
 */
package app.profile.settings;

import com.google.android.material.slider.RangeSlider;

import de.tallator.bibflirt.ui.settings.SettingsFragment;

public final class SettingsRangeSliderListener implements RangeSlider.OnChangeListener {
    public final SettingsFragment fragment;

    public SettingsRangeSliderListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        RangeSlider sliderObject = (RangeSlider) slider;
        SettingsFragment settingsFragment = this.fragment;
        SettingsFragment.onAgeRangeChanged(settingsFragment, sliderObject);
    }
}
