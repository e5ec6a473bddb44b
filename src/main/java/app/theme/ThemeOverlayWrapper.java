/*
 * Builds a context carrying a theme overlay for a view created from XML attributes. It reads the
 * overlay style from the attributes and the default style given by i and i2. The input context
 * comes back unchanged when there is no overlay or it already wraps that same one. Otherwise the
 * context is wrapped and the view's own theme attribute is reapplied on top.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.yalantis.ucrop.R;

import themes.ThemedContextWrapper;

public final class ThemeOverlayWrapper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {de.tallator.bibflirt.R.attr.materialThemeOverlay};

    public static Context wrap(Context context, AttributeSet attributeSet, int i, int i2) {
        int resourceId;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, overlayAttrs, i, i2);
        int resourceId2 = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        boolean z = false;
        // The same-overlay check keeps one overlay from being wrapped around itself twice.
        if ((context instanceof ThemedContextWrapper) && ((ThemedContextWrapper) context).themeResource == resourceId2) {
            z = true;
        }
        if (resourceId2 == 0 || z) {
            return context;
        }
        ThemedContextWrapper wrapper = new ThemedContextWrapper(resourceId2, context);
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int resourceId3 = obtainStyledAttributes2.getResourceId(0, 0);
        int resourceId4 = obtainStyledAttributes2.getResourceId(1, 0);
        obtainStyledAttributes2.recycle();
        // android:theme takes priority over the second theme attribute, and applyStyle with true
        // lets it override values the overlay set.
        if (resourceId3 != 0) {
            resourceId = resourceId3;
        } else {
            resourceId = resourceId4;
        }
        if (resourceId != 0) {
            wrapper.getTheme().applyStyle(resourceId, true);
        }
        return wrapper;
    }
}
