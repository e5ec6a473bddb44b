/*
 * Single injection hook the fragment component implements for OfferFragment.
 */
package app.offer;

import de.tallator.bibflirt.ui.offer.OfferFragment;

public interface OfferFragmentInjector { void injectOfferFragment(OfferFragment offerFragment); }
