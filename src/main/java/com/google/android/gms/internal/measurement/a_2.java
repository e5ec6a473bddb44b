package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The fragment-restore helper the activities call under this name: reads back the fragment that
 * onSaveInstanceState stored with putFragment under the fragment class's name.
 */
public final class a_2 {
    private a_2() {
    }

    /** The fragment saved in state under cls's name, or null; managerName only labels a null manager. */
    public static Fragment b(FragmentManager manager, String managerName, Class<?> cls, Bundle state) {
        if (manager == null) {
            throw new NullPointerException(managerName + " must not be null");
        }
        return manager.getFragment(state, cls.getName());
    }
}
