/*
 * Click handler that flips the offer fragment between two texts about the subscription price. In
 * the shown state it hides the offer details and fills infoTv with an HTML string whose links open
 * in a custom tab; otherwise it shows the details again, zeroes infoTv's bottom margin and sets a
 * plain string.
 */
package app.offer

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.PriceFormatter
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.offer.OfferFragment
import de.tallator.bibflirt.utils.removeLinkUnderlines

internal class OnWallInfoToggleClick(private val fragment: OfferFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        with(fragment) {
            offerShown = !offerShown
            // offerShown flips before this check, so without SKU details the flag changes while
            // the views stay as they were.
            val sku = paymentPackage?.sku_details ?: return@with

            if (offerShown) {
                binding.offerDetails.visibility = View.GONE
                binding.infoTv.visibility = View.VISIBLE
                val infoText = context!!.resources.getString(
                        R.string.iab_wall_info_b,
                        PriceFormatter.instance.formatPrice(config, sku.priceAmountMicros, sku.priceCurrencyCode)
                )
                // The overload that takes flags exists from API 24; older versions fall back to
                // the deprecated one-argument form.
                val spanned: Spanned = if (Build.VERSION.SDK_INT >= 24) {
                    Html.fromHtml(infoText, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(infoText)
                }
                binding.infoTv.text = spanned
                removeLinkUnderlines(binding.infoTv)
                binding.infoTv.movementMethod = LinkClickListener(fragment)
            } else {
                binding.offerDetails.visibility = View.VISIBLE
                // reset bottom margin
                val params = binding.infoTv.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = 0
                binding.infoTv.layoutParams = params
                // infoTv is not hidden here and keeps the movement method set in the other branch.
                binding.infoTv.text = context!!.resources.getString(
                        R.string.iab_wall_info_a,
                        PriceFormatter.instance.formatPrice(config, sku.priceAmountMicros, sku.priceCurrencyCode)
                )
            }
        }
    }
}
