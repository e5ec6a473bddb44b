package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.slider.RangeSlider;
import org.jetbrains.annotations.NotNull;

/**
 * The discovery preferences screen (layout activity_discovery_preferences), built by DiscoveryPreferencesActivity from the views it looked up itself.
 */
public final class ActivityDiscoveryPreferencesBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout rootView;

    @NotNull
    public final LinearLayout boostLayout;

    @NotNull
    public final Button buttonBoost;

    @NotNull
    public final LinearLayout layoutDejavuPrefs;

    @NotNull
    public final LinearLayout layoutNotesPrefs;

    @NotNull
    public final FrameLayout loveNotesGenderForBtn;

    @NotNull
    public final TextView loveNotesGenderForTv;

    @NotNull
    public final FrameLayout loveNotesGenderFromBtn;

    @NotNull
    public final TextView loveNotesGenderFromTv;

    @NotNull
    public final FrameLayout loveNotesTypeBtn;

    @NotNull
    public final TextView loveNotesTypeTv;

    @NotNull
    public final RangeSlider peopleAgeRangeSlider;

    @NotNull
    public final TextView peopleAgeTv;

    @NotNull
    public final FrameLayout peopleAgeView;

    @NotNull
    public final FrameLayout peopleGenderBtn;

    @NotNull
    public final TextView peopleGenderTv;

    @NotNull
    public final TextView savePrefsBtn;

    @NotNull
    public final TextView titleTv;

    public ActivityDiscoveryPreferencesBinding(@NotNull ConstraintLayout rootView, @NotNull LinearLayout boostLayout, @NotNull Button buttonBoost, @NotNull LinearLayout layoutDejavuPrefs, @NotNull LinearLayout layoutNotesPrefs, @NotNull FrameLayout loveNotesGenderForBtn, @NotNull TextView loveNotesGenderForTv, @NotNull FrameLayout loveNotesGenderFromBtn, @NotNull TextView loveNotesGenderFromTv, @NotNull FrameLayout loveNotesTypeBtn, @NotNull TextView loveNotesTypeTv, @NotNull RangeSlider peopleAgeRangeSlider, @NotNull TextView peopleAgeTv, @NotNull FrameLayout peopleAgeView, @NotNull FrameLayout peopleGenderBtn, @NotNull TextView peopleGenderTv, @NotNull TextView savePrefsBtn, @NotNull TextView titleTv) {
        this.rootView = rootView;
        this.boostLayout = boostLayout;
        this.buttonBoost = buttonBoost;
        this.layoutDejavuPrefs = layoutDejavuPrefs;
        this.layoutNotesPrefs = layoutNotesPrefs;
        this.loveNotesGenderForBtn = loveNotesGenderForBtn;
        this.loveNotesGenderForTv = loveNotesGenderForTv;
        this.loveNotesGenderFromBtn = loveNotesGenderFromBtn;
        this.loveNotesGenderFromTv = loveNotesGenderFromTv;
        this.loveNotesTypeBtn = loveNotesTypeBtn;
        this.loveNotesTypeTv = loveNotesTypeTv;
        this.peopleAgeRangeSlider = peopleAgeRangeSlider;
        this.peopleAgeTv = peopleAgeTv;
        this.peopleAgeView = peopleAgeView;
        this.peopleGenderBtn = peopleGenderBtn;
        this.peopleGenderTv = peopleGenderTv;
        this.savePrefsBtn = savePrefsBtn;
        this.titleTv = titleTv;
    }

    @Override @NotNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
