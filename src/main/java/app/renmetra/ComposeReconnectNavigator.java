/*
 * Task that, when run, opens MainActivity from a ComposeReconnectFragment with noteCreated under
 * the extra note_create_success, then finishes the fragment's host activity. Nothing happens if
 * the fragment is no longer active at that time.
 */
package app.renmetra;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;
import de.tallator.bibflirt.ui.main.MainActivity;

import app.util.UtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ComposeReconnectNavigator implements Runnable {
    public final ComposeReconnectFragment fragment;
    public final boolean noteCreated;

    @Override
    public final void run() {
        ComposeReconnectFragment fragment = this.fragment;
        boolean noteCreated = this.noteCreated;
        int defaultZero = ComposeReconnectFragment.DEFAULT_ZERO;
        // Throws at once if the captured fragment is null.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (UtilsKt.isFragmentActive((Fragment)fragment)) {
            Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
            // 268468224 equals 32768 | 268435456, the same flag value that
            // ReconnectFragmentNavigator adds.
            intent.addFlags(268468224);
            intent.putExtra("note_create_success", noteCreated);
            fragment.startActivity(intent);
            Activity activity = fragment.getActivity();
            // getActivity can return null once the fragment is detached; finish is skipped in that
            // case.
            if (activity != null) {
                activity.finish();
            }

        }
    }

    public ComposeReconnectNavigator(ComposeReconnectFragment fragment, boolean noteCreated) {
        this.fragment = fragment;
        this.noteCreated = noteCreated;
    }
}
