package dialogs;

import app.dialogs.OffboardingDialogFragment;

/**
 * The fragment component's injector for OffboardingDialogFragment's fragment: FragmentComponentImpl implements
 * injectOffboardingDialogFragment, and the fragment's Hilt base reaches it through the app.dialogs.ComponentInjector it casts the component to.
 */
public interface OffboardingDialogFragmentInjector extends app.dialogs.ComponentInjector {
    void injectOffboardingDialogFragment(OffboardingDialogFragment fragment);

    @Override
    default void inject(OffboardingDialogFragment fragment) {
        injectOffboardingDialogFragment(fragment);
    }
}
