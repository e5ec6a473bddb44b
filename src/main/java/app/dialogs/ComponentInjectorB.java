/*
 * Callback through which the fragment's generated component injects an AppRaterDialogFragment.
 */
package app.dialogs;

public interface ComponentInjectorB {
    void inject(final AppRaterDialogFragment appRaterDialogFragment);
}
