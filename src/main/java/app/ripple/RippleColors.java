/*
 * Builds and checks ripple colour lists. createRippleColor samples a source list at three state
 * sets, strengthens each sample's alpha through getRippleAlphaColor and packs the results into a
 * new list. validateColorStateList turns null into a transparent list and warns about a
 * transparent default on older releases, and isFocusedOrPressedEnabled tests whether a state set
 * counts as active.
 */
package app.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public final class RippleColors {
    public static final int[] ENABLED_PRESSED_STATE = {16842910, 16842919};
    public static final int[] FOCUSED_STATE = {16842908};
    public static final int[] PRESSED_STATE = {16842919};
    public static final String TAG = RippleColors.class.getSimpleName();
    public static final int[] SELECTED_PRESSED_STATE = {16842913, 16842919};
    public static final int[] SELECTED_STATE = {16842913};

    public static ColorStateList createRippleColor(ColorStateList colorStateList) {
        // Specs are matched in order and StateSet.NOTHING matches any state, so it must stay last;
        // the selected entry takes the selected-pressed colour and the fallback takes the plain
        // pressed colour.
        return new ColorStateList(new int[][]{SELECTED_STATE, FOCUSED_STATE, StateSet.NOTHING}, new int[]{getRippleAlphaColor(colorStateList, SELECTED_PRESSED_STATE), getRippleAlphaColor(colorStateList, FOCUSED_STATE), getRippleAlphaColor(colorStateList, PRESSED_STATE)});
    }

    public static int getRippleAlphaColor(ColorStateList colorStateList, int[] stateSet) {
        int color;
        // A null list yields colour 0, whose alpha stays 0; otherwise unmatched states use the
        // default colour. Example: alpha 64 becomes 128, and alpha 200 is held at 255.
        if (colorStateList != null) {
            color = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
        } else {
            color = 0;
        }
        // Doubles the alpha, capped at fully opaque.
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    public static ColorStateList validateColorStateList(ColorStateList colorStateList) {
        if (colorStateList != null) {
            // The warning is logged only on SDK 27 and below, when the default colour is fully
            // transparent but the enabled-pressed colour is not; the list is returned unchanged
            // either way.
            if (Build.VERSION.SDK_INT <= 27 && Color.alpha(colorStateList.getDefaultColor()) == 0 && Color.alpha(colorStateList.getColorForState(ENABLED_PRESSED_STATE, 0)) != 0) {
                Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
            }
            return colorStateList;
        }
        return ColorStateList.valueOf(0);
    }

    public static boolean isFocusedOrPressedEnabled(int[] stateSet) {
        boolean focusedOrPressed = false;
        boolean enabled = false;
        // The first value tested is the one that opens ENABLED_PRESSED_STATE; the result is true
        // only when it and at least one of the other three appear, in any order, so a set holding
        // only the FOCUSED_STATE value gives false.
        for (int state : stateSet) {
            if (state == 16842910) {
                enabled = true;
            } else if (state == 16842908 || state == 16842919 || state == 16843623) {
                focusedOrPressed = true;
            }
        }
        return enabled && focusedOrPressed;
    }
}
