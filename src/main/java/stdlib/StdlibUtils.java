package stdlib;

/** Small Kotlin stdlib helpers under the name the compiled Java callers use. */
public final class StdlibUtils {
    private StdlibUtils() {
    }

    /** Rounds to the nearest int (kotlin.math.roundToInt). */
    public static int roundToInt(float value) {
        if (Float.isNaN(value)) throw new IllegalArgumentException("Cannot round NaN value.");
        return Math.round(value);
    }

    /** Rounds to the nearest int (kotlin.math.roundToInt). */
    public static int roundToInt(double value) {
        if (Double.isNaN(value)) throw new IllegalArgumentException("Cannot round NaN value.");
        return (int) Math.round(value);
    }
}
