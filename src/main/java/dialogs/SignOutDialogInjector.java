package dialogs;

import app.dialogs.SignOutDialog;

/**
 * The fragment component's injector for SignOutDialog's fragment: FragmentComponentImpl implements
 * injectSignOutDialog, and the fragment's Hilt base reaches it through the app.dialogs.SupportComponentInjector it casts the component to.
 */
public interface SignOutDialogInjector extends app.dialogs.SupportComponentInjector {
    void injectSignOutDialog(SignOutDialog fragment);

    @Override
    default void inject(SignOutDialog fragment) {
        injectSignOutDialog(fragment);
    }
}
