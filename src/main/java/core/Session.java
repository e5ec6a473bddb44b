package core;

import de.tallator.bibflirt.models.ModelProfile;

/**
 * The session's entry point into the root component (de.tallator.bibflirt.ApplicationComponentImpl
 * implements Callback): code outside injection gets the stored profile through it.
 */
public final class Session {
    private Session() {
    }

    public interface Callback {
        ModelProfile getProfile();
    }
}
