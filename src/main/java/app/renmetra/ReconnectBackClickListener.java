/*
 * Click handler that passes a view click on to the reconnect activity's back handling.
 */
package app.renmetra;

import android.view.View;

import de.tallator.bibflirt.ui.compose.ComposeReconnectActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReconnectBackClickListener implements View.OnClickListener {
    public final ComposeReconnectActivity activity;

    @Override
    public final void onClick(View view) {
        ComposeReconnectActivity activity = this.activity;
        // Throws if the captured activity is null, before onBackPressed is reached.
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }

    public ReconnectBackClickListener(ComposeReconnectActivity activity) {
        this.activity = activity;
    }
}
