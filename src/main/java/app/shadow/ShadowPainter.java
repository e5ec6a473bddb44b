/*
 * Holds the paints, path and colour variants used for shadow drawing. applyColor derives three
 * values from one colour using ColorAlpha.withAlpha with 68, 20 and 0, and gives the first to the
 * shadow paint. The constructor starts the shadow paint from black, makes the clear paint
 * transparent, and sets up a dithered fill paint plus a copy of it.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import graphics.insets.ColorAlpha;

public final class ShadowPainter {
    public static final int[] shadowColors = {0, 0, 0};
    public static final float[] shadowStops = {0.0f, 0.5f, 1.0f};
    public static final int[] glowColors = {0, 0, 0, 0};
    public static final float[] glowStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Paint blurPaint;
    public int ambientAlpha;
    public final Paint clearPaint;
    public final Path path;
    public final Paint shadowPaint;
    public int shadowAlpha;
    public final Paint mirrorPaint;
    public int spotAlpha;
    public ShadowPainter() {
        Paint shadow = new Paint();
        shadowPaint = shadow;
        // Must run after shadowPaint is assigned, because applyColor sets that paint's colour.
        applyColor(Color.BLACK);
        Paint clear = new Paint();
        clearPaint = clear;
        clear.setColor(Color.TRANSPARENT);
        Paint blur = new Paint(Paint.DITHER_FLAG);
        blurPaint = blur;
        blur.setStyle(Paint.Style.FILL);
        // The Paint copy constructor gives mirrorPaint the same dither flag and fill style as
        // blurPaint, and later changes to one do not affect the other.
        mirrorPaint = new Paint(blur);
        path = new Path();
    }
    public final void applyColor(int color) {
        shadowAlpha = ColorAlpha.withAlpha(color, 68);
        spotAlpha = ColorAlpha.withAlpha(color, 20);
        ambientAlpha = ColorAlpha.withAlpha(color, 0);
        shadowPaint.setColor(shadowAlpha);
    }
}
