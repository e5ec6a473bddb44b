/*
 * Keeps the height dialog's title in step with its slider. On each value change it rounds the
 * slider's current value to a whole number, formats it with a string resource and writes the
 * result into the bound title view. In imperial mode the number is read as inches and shown as
 * feet and inches; otherwise it is shown as it is, with a different resource.
 */
package app.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import de.tallator.bibflirt.R;

import java.util.Arrays;

import formatting.StringFormatter;
import slider.SliderChangeListener;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class HeightSliderListener implements SliderChangeListener {
    public final HeightSeekerDialogFragment owner;

    public HeightSliderListener(HeightSeekerDialogFragment heightSeekerDialogFragment) {
        this.owner = heightSeekerDialogFragment;
    }

    @Override
    public final void onValueChange(Object obj, float value, boolean fromUser) {
        Slider slider = (Slider) obj;
        HeightSeekerDialogFragment heightSeekerDialogFragment = this.owner;
        int noRequest = HeightSeekerDialogFragment.NO_REQUEST;
        Intrinsics.checkNotNullParameter(heightSeekerDialogFragment, "this$0");
        Intrinsics.checkNotNullParameter(slider, "slider");
        // Reads slider.getValue() rather than the value parameter. roundToInt rounds halves up, so
        // 70.5 becomes 71.
        int height = MathKt.roundToInt(slider.getValue());

        TextView textView = heightSeekerDialogFragment.getBinding().titleView;
        String text;
        if (heightSeekerDialogFragment.isImperial()) {
            // Integer division splits the inches into feet and a remainder: 70 gives 70/12 = 5 and
            // 70%12 = 10, which produces 5′10".
            Object[] objArr = {(height / 12) + "′" + (height % 12) + '\"'};
            Context context = heightSeekerDialogFragment.getContext();
            // getContext returns null when the dialog is detached, and checkNotNull then throws,
            // so this assumes the dialog is attached.
            Intrinsics.checkNotNull(context);
            Object[] formatArgs = Arrays.copyOf(objArr, 1);
            int titleRes = R.string.dialogfragment_heightseeker_seekbartitle_imp;
            int length = formatArgs.length;
            Resources resources = context.getResources();
            // The helper receives the argument array, its length, the resources and the resource
            // id; the string it returns becomes the title.
            text = StringFormatter.format(formatArgs, length, resources, titleRes, "resources.getString(id, *formatArgs)");
        } else {
            // In non-imperial mode the rounded number is passed as its plain decimal text, for
            // example "178".
            Object[] objArr = {String.valueOf(height)};
            Context context = heightSeekerDialogFragment.getContext();
            Intrinsics.checkNotNull(context);
            Object[] formatArgs = Arrays.copyOf(objArr, 1);
            int titleRes = R.string.dialogfragment_heightseeker_seekbartitle;
            int length = formatArgs.length;
            Resources resources = context.getResources();
            text = StringFormatter.format(formatArgs, length, resources, titleRes, "resources.getString(id, *formatArgs)");
        }
        textView.setText(text);
    }
}
