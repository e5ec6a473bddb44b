/*
 * Serves as a dialog click handler for two kinds of owner, chosen by the which value given at
 * construction. With which 0, the owner is the discovery preferences activity and the picked index
 * sets the socialize mode and missed connections flags in its prefs. Any other which delegates to
 * SettingsFragment.onGenderFromSelected.
 */
package app.profile.settings;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import de.tallator.bibflirt.ui.settings.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the onClick branch. The owner passed with it must be the type that branch casts to.
     */
    public final int which;
    public final Object owner;

    public SettingsDialogClickListener(Object obj, int i) {
        this.which = i;
        this.owner = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                DiscoveryPreferencesActivity activity = (DiscoveryPreferencesActivity) this.owner;
                int i2 = DiscoveryPreferencesActivity.PREFS_TYPE_PEOPLE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
                // Index 0 turns on socialize mode only, 1 turns on missed connections only and 2
                // turns on both. Other indexes change nothing.
                if (i == 0) {
                    activity.getDiscoveryPrefs().setSocializeMode(true);
                    activity.getDiscoveryPrefs().setMissedConnections(false);
                } else if (i == 1) {
                    activity.getDiscoveryPrefs().setSocializeMode(false);
                    activity.getDiscoveryPrefs().setMissedConnections(true);
                } else if (i == 2) {
                    activity.getDiscoveryPrefs().setSocializeMode(true);
                    activity.getDiscoveryPrefs().setMissedConnections(true);
                }
                // Dismisses the dialog for every index, and then refreshes the love notes type
                // label from the prefs.
                dialogInterface.dismiss();
                activity.updateLoveNotesTypeText();
                return;
            default:
                // Any which other than 0 treats the owner as a SettingsFragment.
                SettingsFragment.onGenderFromSelected((SettingsFragment) this.owner, dialogInterface, i);
                return;
        }
    }
}
