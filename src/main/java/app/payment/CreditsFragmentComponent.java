package app.payment;

import de.tallator.bibflirt.ui.payments.IabCreditsFragment;

/**
 * The object returned by generatedComponent() is cast to this type to inject IabCreditsFragment.
 */
public interface CreditsFragmentComponent {

    void injectCreditsFragment(IabCreditsFragment fragment);
}
