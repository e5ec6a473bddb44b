/*
 * Callback through which the fragment's generated component injects a SignOutDialog.
 */
package app.dialogs;

public interface SupportComponentInjector {
    void inject(final SignOutDialog signOutDialog);
}
