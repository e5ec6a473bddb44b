package payments;

import de.tallator.bibflirt.ui.payments.BoostFragment;

/**
 * Injector for BoostFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers). The fragment's Hilt base casts its component to
 * app.payment.BoostFragmentComponent, reached through inject().
 */
public interface BoostFragmentInjector extends app.payment.BoostFragmentComponent {
    void injectBoostFragment(BoostFragment target);

    @Override
    default void inject(BoostFragment target) {
        injectBoostFragment(target);
    }
}
