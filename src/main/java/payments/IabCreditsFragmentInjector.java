package payments;

import de.tallator.bibflirt.ui.payments.IabCreditsFragment;

/**
 * Injector for IabCreditsFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers). The fragment's Hilt base casts its component to
 * app.payment.CreditsFragmentComponent, reached through injectCreditsFragment().
 */
public interface IabCreditsFragmentInjector extends app.payment.CreditsFragmentComponent {
    void injectIabCreditsFragment(IabCreditsFragment target);

    @Override
    default void injectCreditsFragment(IabCreditsFragment target) {
        injectIabCreditsFragment(target);
    }
}
