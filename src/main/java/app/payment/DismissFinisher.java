/*
 * Closes the held IabActivity as soon as any dialog this listener is set on is dismissed, so
 * dismissing that dialog also ends the screen.
 */
package app.payment;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.payments.IabActivity;

public final class DismissFinisher implements DialogInterface.OnDismissListener {

    public final IabActivity activity;

    public DismissFinisher(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
