/*
 * A dialog click handler that, when kind is 0, turns the picked index into the activity's
 * peopleOfInterested flag pair, dismisses the dialog and calls updateLoveNotesGenderFor on the
 * activity. For any other kind it passes the dialog and index to a static handler on
 * SettingsFragment, which then owns dismissing and any state change. The owner is stored untyped
 * and cast only on click, so a kind that does not match the owner's real type fails at that moment
 * with ClassCastException.
 */
package settings.account;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import de.tallator.bibflirt.ui.settings.SettingsFragment;

public final class DiscoveryFilterClickListener implements DialogInterface.OnClickListener {

    // 0: owner is a DiscoveryPreferencesActivity, otherwise a SettingsFragment
    public  final int kind;
    public  final Object owner;
    public DiscoveryFilterClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }



    @Override
    public final void onClick( DialogInterface dialogInterface, int i) {
        switch(kind){
            case 0:
                DiscoveryPreferencesActivity activity = (DiscoveryPreferencesActivity) this.owner;
                // Index 0 sets only the main flag, 1 only the Unset flag, and 2 both; any other
                // index leaves both flags unchanged but still dismisses and refreshes.
                switch (i){
                    case 0:
                        activity.getDiscoveryPrefs().peopleOfInterested = true;
                        activity.getDiscoveryPrefs().peopleOfInterestedUnset = false;
                        break;
                    case 1:
                        activity.getDiscoveryPrefs().peopleOfInterested = false;
                        activity.getDiscoveryPrefs().peopleOfInterestedUnset = true;
                        break;
                    case 2:
                        activity.getDiscoveryPrefs().peopleOfInterested = true;
                        activity.getDiscoveryPrefs().peopleOfInterestedUnset = true;
                        break;
                }
                dialogInterface.dismiss();
                activity.updateLoveNotesGenderFor();
                break;
            default:
                // Passes the raw index through unchanged, so the static handler interprets it
                // itself.
                SettingsFragment.onLoveNotesGenderFromOptionClicked((SettingsFragment) this.owner, dialogInterface, i);

        }

    }
}
