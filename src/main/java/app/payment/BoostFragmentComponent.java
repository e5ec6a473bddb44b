package app.payment;

import de.tallator.bibflirt.ui.payments.BoostFragment;

/**
 * The object returned by generatedComponent() is cast to this type, so injection can reach BoostFragment.
 */
public interface BoostFragmentComponent {

    void inject(BoostFragment fragment);
}
