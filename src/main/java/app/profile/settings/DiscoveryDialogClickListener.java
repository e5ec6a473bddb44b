/*
 * Handles a choice in a three-item dialog by setting which of the women/men interest flags in the
 * activity's discovery prefs are on, then closes the dialog and refreshes the gender label.
 */
package app.profile.settings;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import kotlin.jvm.internal.Intrinsics;

public final class DiscoveryDialogClickListener implements DialogInterface.OnClickListener {
    public final DiscoveryPreferencesActivity activity;

    public DiscoveryDialogClickListener(DiscoveryPreferencesActivity discoveryPreferencesActivity) {
        this.activity = discoveryPreferencesActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DiscoveryPreferencesActivity discoveryPreferencesActivity = this.activity;
        int i2 = DiscoveryPreferencesActivity.PREFS_TYPE_PEOPLE;
        Intrinsics.checkNotNullParameter(discoveryPreferencesActivity, "this$0");
        // Index 0 means women only, 1 means men only and 2 means both. Any other index leaves the
        // prefs unchanged but still dismisses the dialog and refreshes the label.
        if (i == 0) {
            discoveryPreferencesActivity.getDiscoveryPrefs().setInterestedInWomen(true);
            discoveryPreferencesActivity.getDiscoveryPrefs().setInterestedInMen(false);
        } else if (i == 1) {
            discoveryPreferencesActivity.getDiscoveryPrefs().setInterestedInWomen(false);
            discoveryPreferencesActivity.getDiscoveryPrefs().setInterestedInMen(true);
        } else if (i == 2) {
            discoveryPreferencesActivity.getDiscoveryPrefs().setInterestedInWomen(true);
            discoveryPreferencesActivity.getDiscoveryPrefs().setInterestedInMen(true);
        }
        dialogInterface.dismiss();
        // The label is rebuilt after the prefs are written, so it shows the new selection.
        discoveryPreferencesActivity.updateGenderForText();
    }
}
