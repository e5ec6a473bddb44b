/*
 * A dialog click listener whose onClick does nothing, so a click runs no action of its own.
 */
package app.dialog2;

import android.content.DialogInterface;

public final class EmptyClickListener implements android.content.DialogInterface.OnClickListener {
    public EmptyClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
