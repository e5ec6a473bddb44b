/*
 * Immutable left, top, right and bottom inset values that convert to and from
 * android.graphics.Insets. The factory method of returns the shared EMPTY instance when all four
 * sides are zero, and a new object otherwise. max and fromInsets both go through of. Equality and
 * hashing compare values, so EMPTY equals any separately built all-zero instance.
 */
package graphics.insets;

import android.graphics.Insets;

public final class CompatInsets {

    public static final CompatInsets EMPTY = new CompatInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Calling the constructor directly skips the EMPTY sharing in of, so compare instances with
     * equals rather than ==.
     */
    public CompatInsets(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the larger value on each side separately. For example, (10,0,5,0) and (4,8,5,0) give
     * (10,8,5,0), and two all-zero inputs give EMPTY.
     */
    public static CompatInsets max(final CompatInsets a, final CompatInsets b) {
        return of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    public static CompatInsets of(final int left, final int top, final int right, final int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        } else {
            return new CompatInsets(left, top, right, bottom);
        }
    }

    public static CompatInsets fromInsets(final Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public static final class InsetsFactory {
        public static Insets create(final int left, final int top, final int right, final int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }

    public final Insets toInsets() {
        return InsetsFactory.create(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CompatInsets insets = (CompatInsets) o;
        // All four sides must match. Because the class is final, the getClass check behaves like
        // instanceof.
        return bottom == insets.bottom && left == insets.left && right == insets.right
                && top == insets.top;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash. For example, (1,2,3,4) gives 33, then 1026, then 31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{"
                + "left=" + left
                + ", top=" + top
                + ", right=" + right
                + ", bottom=" + bottom
                + '}';
    }
}
