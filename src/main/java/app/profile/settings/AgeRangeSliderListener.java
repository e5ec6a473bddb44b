/*
 * Reacts to the two-thumb age slider in discovery preferences. It rounds and clamps both thumb
 * values, writes a label to the activity's age text view and passes the values to the activity's
 * discovery prefs.
 */
package app.profile.settings;

import com.google.android.material.slider.RangeSlider;

import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class AgeRangeSliderListener implements RangeSlider.OnChangeListener {
    public final DiscoveryPreferencesActivity activity;

    public AgeRangeSliderListener(DiscoveryPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        RangeSlider rangeSlider = slider;
        DiscoveryPreferencesActivity activity = this.activity;
        int i = DiscoveryPreferencesActivity.PREFS_TYPE_PEOPLE;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(rangeSlider, "slider");
        // Thumb 0 is read as the low end and thumb 1 as the high end, so the slider must have at
        // least two values or get throws.
        List<Float> values = rangeSlider.getValues();
        Intrinsics.checkNotNullExpressionValue(values, "slider.values");
        // Rounds to the nearest int, e.g. 24.6 becomes 25 and 24.4 becomes 24.
        int minRounded = MathKt.roundToInt(values.get(0).floatValue());
        int maxRounded = MathKt.roundToInt(values.get(1).floatValue());
        // Both ends are kept within 18 and 1000.
        int minAge = kotlin.ranges.RangesKt.coerceIn(minRounded, 18, 1000);
        int maxAge = kotlin.ranges.RangesKt.coerceIn(maxRounded, 18, 1000);
        // An upper bound of 55 is shown as open-ended with a trailing "+".
        String text = minAge == maxAge ? maxAge == 55 ? minAge + "+" : String.valueOf(minAge) : maxAge == 55 ? minAge + " – " + maxAge + "+" : minAge + " – " + maxAge;
        activity.getBinding().peopleAgeTv.setText(text);
        activity.getDiscoveryPrefs().setMinAge(minAge);
        activity.getDiscoveryPrefs().setMaxDistance(maxAge);
    }
}
