package de.tallator.bibflirt.ui.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The fragment-restore helper the settings activities call: reads back the fragment that
 * onSaveInstanceState stored with putFragment under the fragment class's name.
 */
public final class SavedFragments {
    private SavedFragments() {
    }

    /** The fragment saved in state under cls's name, or null; managerName only labels a null manager. */
    public static Fragment restore(FragmentManager manager, String managerName, Class<?> cls, Bundle state) {
        if (manager == null) {
            throw new NullPointerException(managerName + " must not be null");
        }
        return manager.getFragment(state, cls.getName());
    }
}
