/*
 * Serves as a dialog click handler for two kinds of owner, selected by the which value given at
 * construction. With which 0, the owner is the discovery preferences activity and the chosen index
 * sets the women/men match flags in its prefs. Any other which hands the click to
 * SettingsFragment.onTypeSelected.
 */
package app.profile.settings;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import de.tallator.bibflirt.ui.settings.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class PreferenceDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the onClick branch. The owner must be the matching type, or the cast there throws a
     * ClassCastException.
     */
    public final int which;
    public final Object owner;

    public PreferenceDialogClickListener(Object obj, int i) {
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
                // Options 0 and 1 select one choice each, option 2 selects both.
                if (i == 0) {
                    activity.getDiscoveryPrefs().setMatchWomen(true);
                    activity.getDiscoveryPrefs().setMatchMen(false);
                } else if (i == 1) {
                    activity.getDiscoveryPrefs().setMatchWomen(false);
                    activity.getDiscoveryPrefs().setMatchMen(true);
                } else if (i == 2) {
                    activity.getDiscoveryPrefs().setMatchWomen(true);
                    activity.getDiscoveryPrefs().setMatchMen(true);
                }
                // Dismisses the dialog for any index, even one outside 0 to 2, and then rebuilds
                // the people gender label from the prefs.
                dialogInterface.dismiss();
                activity.updatePeopleGenderText();
                return;
            default:
                // For every which other than 0, the owner must be a SettingsFragment.
                SettingsFragment.onTypeSelected((SettingsFragment) this.owner, dialogInterface, i);
                return;
        }
    }
}
