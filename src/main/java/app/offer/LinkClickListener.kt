/*
 * Opens each clicked link in a custom tab from the fragment's activity, using the client held by
 * OfferFragment.
 */
package app.offer

import android.net.Uri
import app.core.AppUtils
import app.core.openCustomTab
import de.tallator.bibflirt.ui.offer.OfferFragment

internal class LinkClickListener(private val fragment: OfferFragment) : AppUtils.UrlLinkMovementMethod() {
    override fun onLinkClicked(url: String) {
        val uri = Uri.parse(url)
        uri.openCustomTab(fragment.activity!!, OfferFragment.client)
    }
}
