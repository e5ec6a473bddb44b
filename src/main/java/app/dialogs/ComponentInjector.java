/*
 * Callback through which the fragment's generated component injects an OffboardingDialogFragment.
 */
package app.dialogs;

public interface ComponentInjector {
    void inject(final OffboardingDialogFragment offboardingDialogFragment);
}
