/*
 * Dialog click handler that puts the chosen item's label into the gender field, closes the dialog,
 * then stores a gender string on the profile.
 */
package settings.account;

import android.content.DialogInterface;

    public final class GenderClickListener implements DialogInterface.OnClickListener {

        public final String[] $dialogItems;
        public final AccountSettingsFragment owner;

        public GenderClickListener(AccountSettingsFragment owner, String[] dialogItems) {
            this.owner = owner;
            this.$dialogItems = dialogItems;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            AccountSettingsFragment this$0 = this.owner;
            String[] dialogItems = this.$dialogItems;
            // which indexes dialogItems directly; an index outside the array throws
            // ArrayIndexOutOfBoundsException before the dialog is dismissed.
            this$0.getBinding$app_prodRelease().gender.setText(dialogItems[which]);
            dialog.dismiss();
            // Index 0 maps to "male" and every other index to "female", independent of the label
            // shown.
            this$0.getProfile().setGender(which == 0 ? "male" : "female");
        }
    }
