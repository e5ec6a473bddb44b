/*
 * Reads the optional boolean flag bound in the application's Hilt graph through an entry point. At
 * most one value may be bound, and an empty set counts as true.
 */
package app.torvoza;

import android.content.Context;

import dagger.hilt.android.EntryPointAccessors;

import java.util.Set;

import dagger.hilt.internal.Preconditions;

/**
 * Reads the optional @DisableFragmentGetContextFix flag; returns true when no flag is bound.
 */
public final class FragmentContextFix {

    public static boolean isFragmentContextFixDisabled(Context context) {
        Set<Boolean> flags = ((FlagProvider) EntryPointAccessors.fromApplication(context, FlagProvider.class)).getFlags();
        // If more than one value is bound, this check throws IllegalStateException.
        Preconditions.checkState(
                flags.size() <= 1,
                "Cannot bind the flag @DisableFragmentGetContextFix more than once.");
        if (flags.isEmpty()) {
            // With nothing bound the result is true, which the Hilt fragment bases use to keep
            // getContext non-null after detach.
            return true;
        }
        // return now because flags.size() == 1
        return flags.iterator().next();
    }

    /**
     * Entry point that the application component implements to expose the bound flag set.
     */
    public interface FlagProvider {
        Set<Boolean> getFlags();
    }

}
