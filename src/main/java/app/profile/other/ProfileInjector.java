package app.profile.other;

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

/**
 * HiltProfileFragment casts its generatedComponent() result to this type and injects only once.
 */
public interface ProfileInjector {
    void inject(OtherProfileFragment fragment);
}
