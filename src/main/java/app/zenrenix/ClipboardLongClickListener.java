/*
 * A shared, stateless long-click handler puts one fixed plain-text string on the clipboard and
 * shows the same text in a toast. Any exception from the system-service lookup, the cast or the
 * clipboard call is logged, and in that case no toast is shown.
 */
package app.zenrenix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import logging.Logger;

import properties.Property;

import toasts.Toasts;

import app.util.AppContext;
import app.util.UtilsKt;

public final class ClipboardLongClickListener implements View.OnLongClickListener {
    public static final ClipboardLongClickListener INSTANCE = new ClipboardLongClickListener();

    // copies the version label to the clipboard and confirms it with a toast
    @Override
    public final boolean onLongClick(View it) {
        boolean copied;
        MenuFragment.Companion companion = MenuFragment.companion;
        Property<Object>[] delegated = UtilsKt.$$delegatedProperties;
        try {
            ((ClipboardManager) AppContext.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("spotted", "Spotted v9725 prod release aa48d51be"));
            copied = true;
        } catch (Exception e) {
            Logger.instance.logError(e, null, new Object[0]);
            copied = false;
        }
        if (copied) {
            Toasts.make("Spotted v9725 prod release aa48d51be", 0).show();
        }
        // Returns true whether or not the copy worked, so the long click counts as handled.
        return true;
    }
}
