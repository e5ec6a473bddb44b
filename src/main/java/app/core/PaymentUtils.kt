package app.core

import android.content.Context
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.payment.ModelPaymentPackage
import kotlin.math.ceil

/**
 * The price and duration texts of the credits screen (IabCreditsFragment), under the names it
 * calls; the formatting itself is PriceFormatter's.
 */
object PaymentUtils {

    fun formatPrice(config: ModelConfig, micros: Long, currencyCode: String?): String =
        PriceFormatter.instance.formatPrice(config, micros, currencyCode)

    /** "1 week", "3 months": the plural of the unit for the duration. */
    fun formatDuration(duration: Int, durationUnit: String): String =
        PriceFormatter.instance.getPluralDuration(duration, durationUnit)

    /** Price per single period, e.g. "9.99 / mo". */
    fun buildDurationPrice(config: ModelConfig, micros: Long, currencyCode: String?, duration: Int, durationUnit: String): String =
        PriceFormatter.instance.formatPricePerPeriod(config, micros, currencyCode, duration, durationUnit).toString()

    fun unitSuffix(context: Context, durationUnit: String): String =
        PriceFormatter.getDurationSuffix(context, durationUnit)

    fun formatPricePerUnit(config: ModelConfig, micros: Long, currencyCode: String?, duration: Int, durationUnit: String, referenceUnit: String): String =
        PriceFormatter.formatPricePerUnit(config, micros, currencyCode, duration, durationUnit, referenceUnit)

    /** Saving in percent of [other] against the per-unit price of [reference]. */
    fun discountPercentage(reference: ModelPaymentPackage, other: ModelPaymentPackage): Int =
        PriceFormatter.calculateDiscountPercent(reference, other)

    fun formatDiscountedPrice(config: ModelConfig, micros: Long, discountFactor: Double, currencyCode: String?): String =
        PriceFormatter.formatEndPrice(config, micros, discountFactor, currencyCode)

    /** Raises [price] to the lowest configured price ending (config.ceil_prices_values, in cents). */
    fun adjustPrice(config: ModelConfig, price: Double): Double =
        if (config.ceil_prices) {
            config.ceil_prices_values.map { ceil(price - it / 100.0 + 1) + it / 100.0 - 1 }.minOrNull() ?: price
        } else {
            price
        }

    /** The string with the app name as its last format argument. */
    fun getString(resId: Int): String = PriceFormatter.instance.getAppString(resId)
}
