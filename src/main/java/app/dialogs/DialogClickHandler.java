/*
 * One dialog click listener whose kind field decides how its target handles the click. Kind 0
 * treats the target as a height-seeker dialog: it reports -1 to that dialog's listener and
 * dismisses. Kind 1 maps the chosen item of a three-way list onto a discovery-preferences
 * activity's looking-for flags and refreshes its text. Any other kind passes the dialog and item
 * index to the settings fragment's static handler.
 */
package app.dialogs;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import de.tallator.bibflirt.ui.settings.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each case returns, so none falls through to the settings call at the end. An unmatched
        // kind casts the target to SettingsFragment, and that cast throws if the target is
        // anything else.
        switch (kind) {
            case 0: {
                HeightSeekerDialogFragment dialogFragment = (HeightSeekerDialogFragment) target;
                int noRequest = -1;
                Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
                HeightSeekerDialogFragment.HeightSeekerListener heightSeekerListener = dialogFragment.getListener();
                Intrinsics.checkNotNull(heightSeekerListener);
                // Reports the fixed value -1, the same as noRequest above, rather than any slider
                // reading.
                heightSeekerListener.onHeightSelected(-1);
                dialog.dismiss();
                return;
            }
            case 1: {
                DiscoveryPreferencesActivity discoveryPreferencesActivity = (DiscoveryPreferencesActivity) target;
                int prefsType = DiscoveryPreferencesActivity.PREFS_TYPE_PEOPLE;
                Intrinsics.checkNotNullParameter(discoveryPreferencesActivity, "this$0");
                // Item 0 sets women only, item 1 men only and item 2 both. Any other index leaves
                // both flags as they were but still dismisses and refreshes the text.
                if (which != 0) {
                    if (which != 1) {
                        if (which == 2) {
                            discoveryPreferencesActivity.getDiscoveryPrefs().setLookingForWomen(true);
                            discoveryPreferencesActivity.getDiscoveryPrefs().setLookingForMen(true);
                        }
                    } else {
                        discoveryPreferencesActivity.getDiscoveryPrefs().setLookingForWomen(false);
                        discoveryPreferencesActivity.getDiscoveryPrefs().setLookingForMen(true);
                    }
                } else {
                    discoveryPreferencesActivity.getDiscoveryPrefs().setLookingForWomen(true);
                    discoveryPreferencesActivity.getDiscoveryPrefs().setLookingForMen(false);
                }
                dialog.dismiss();
                // Runs after the flags are written so the refreshed text shows the new choice.
                discoveryPreferencesActivity.updateLoveNotesGenderText();
                return;
            }
        }
        SettingsFragment.onPeopleGenderSelected((SettingsFragment) target, dialog, which);
    }
}
