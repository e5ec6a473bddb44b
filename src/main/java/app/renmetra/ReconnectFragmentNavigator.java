/*
 * Task that, when run, opens MainActivity from a ComposeFragment with noteCreated under the extra
 * note_create_success, then finishes the host activity. It does nothing if the fragment is no
 * longer active.
 */
package app.renmetra;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.tallator.bibflirt.ui.main.MainActivity;

import app.util.UtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ReconnectFragmentNavigator implements Runnable {
    public final ComposeFragment fragment;
    public final boolean noteCreated;

    @Override
    public final void run() {
        ComposeFragment fragment = this.fragment;
        boolean noteCreated = this.noteCreated;
        int defaultZero = ComposeFragment.DEFAULT_ZERO;
        // Throws at once if the captured fragment is null.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (UtilsKt.isFragmentActive((Fragment)fragment)) {
            Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
            // 32768 | 268435456 is 268468224, the flag value that ComposeReconnectNavigator adds
            // as a single literal.
            intent.addFlags(32768 | 268435456);
            intent.putExtra("note_create_success", noteCreated);
            fragment.startActivity(intent);
            Activity activity = fragment.getActivity();
            // getActivity returns null for a detached fragment; finish is skipped in that case.
            if (activity != null) {
                activity.finish();
            }

        }
    }

    public ReconnectFragmentNavigator(ComposeFragment fragment, boolean noteCreated) {
        this.fragment = fragment;
        this.noteCreated = noteCreated;
    }
}
