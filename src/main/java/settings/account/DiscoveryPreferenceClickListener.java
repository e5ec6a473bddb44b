/*
 * Handles clicks in a three-option dialog. With kind 0, the index sets the activity's showAlways
 * flag pair, after which the dialog is dismissed and updatePeopleGender is called. Other kinds
 * delegate to a static SettingsFragment handler. As with the owner field, the cast happens only at
 * click time.
 */
package settings.account;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import de.tallator.bibflirt.ui.settings.SettingsFragment;

public final class DiscoveryPreferenceClickListener implements DialogInterface.OnClickListener {

    // 0: owner is a DiscoveryPreferencesActivity, otherwise a SettingsFragment
    public  final int kind;
    public  final Object owner;

    public DiscoveryPreferenceClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public final  void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                DiscoveryPreferencesActivity activity = (DiscoveryPreferencesActivity) this.owner;
                // 0 yields showAlways true and Unset false, 1 the reverse, and 2 both true; other
                // indexes leave the flags as they were.
                switch(which){
                    case 0:
                        activity.getDiscoveryPrefs().showAlways = true;
                        activity.getDiscoveryPrefs().showAlwaysUnset = false;
                        break;
                    case 1:
                        activity.getDiscoveryPrefs().showAlways = false;
                        activity.getDiscoveryPrefs().showAlwaysUnset = true;
                        break;
                    case 2:
                        activity.getDiscoveryPrefs().showAlways = true;
                        activity.getDiscoveryPrefs().showAlwaysUnset = true;
                        break;
                }
                dialogInterface.dismiss();
                // Runs after the flags are written, so the refresh sees the new choice.
                activity.updatePeopleGender();
                break;
            default:
                // This fails with ClassCastException when owner is not a SettingsFragment.
                SettingsFragment.onLoveNotesTypeOptionClicked((SettingsFragment) this.owner, dialogInterface, which);
        }

    }
}
