/*
 * Handles a click in the picker dialog's list. It passes the key at the clicked index, together
 * with the dialog's selected key, to the dialog's listener, then dismisses the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class KeySelectionListener implements DialogInterface.OnClickListener {
    public final MiscPickerDialog owner;

    public KeySelectionListener(MiscPickerDialog miscPickerDialog) {
        this.owner = miscPickerDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MiscPickerDialog miscPickerDialog = this.owner;
        int noIndex = -1;
        Intrinsics.checkNotNullParameter(miscPickerDialog, "this$0");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        MiscPickerDialog.MiscPickerListener miscPickerListener = miscPickerDialog.getListener();
        Intrinsics.checkNotNull(miscPickerListener);

        String[] keys = miscPickerDialog.getKeys();
        Intrinsics.checkNotNull(keys);
        // which is used directly as an index into keys, so the list items must line up with the
        // keys array; an index past its end throws.
        String value = keys[which];
        String selectedKey = miscPickerDialog.selectedKey;
        // An unset selectedKey raises the uninitialized-property exception, so the listener is
        // never called without one.
        if (selectedKey == null) {
            Intrinsics.throwUninitializedPropertyAccessException("key");
            throw null;
        }
        miscPickerListener.onValuePicked(value, selectedKey);
        dialogInterface.dismiss();
    }
}
