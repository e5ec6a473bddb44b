package o9;

import java.util.Set;

import dagger.hilt.android.flags.FragmentGetContextFix;

/**
 * Hilt's FragmentGetContextFix under the minified name o9.a_2.
 */
public final class a_2 {
    private a_2() {
    }

    /** FragmentGetContextFixEntryPoint: the root component gives the flag set with f(). */
    public interface a_3 extends FragmentGetContextFix.FragmentGetContextFixEntryPoint {
        Set<Boolean> f();

        @Override
        default Set<Boolean> getDisableFragmentGetContextFix() {
            return f();
        }
    }
}
