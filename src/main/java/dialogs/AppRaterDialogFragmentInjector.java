package dialogs;

import app.dialogs.AppRaterDialogFragment;

/**
 * The fragment component's injector for AppRaterDialogFragment's fragment: FragmentComponentImpl implements
 * injectAppRaterDialogFragment, and the fragment's Hilt base reaches it through the app.dialogs.ComponentInjectorB it casts the component to.
 */
public interface AppRaterDialogFragmentInjector extends app.dialogs.ComponentInjectorB {
    void injectAppRaterDialogFragment(AppRaterDialogFragment fragment);

    @Override
    default void inject(AppRaterDialogFragment fragment) {
        injectAppRaterDialogFragment(fragment);
    }
}
