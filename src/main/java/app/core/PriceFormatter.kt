/*
 * Turns store prices given in micro-units into localized currency strings, maps redirect keys to
 * activity intents, and answers device questions about permissions, network, screen size and an
 * identifier. The class is a ContextWrapper over the application context, so its resources,
 * package manager and system services all come from that context. The companion's eager instance
 * needs the application to be available when the class first loads. The price methods share one
 * pattern: set the currency if a code is given, set a rounding mode, divide micros by one million,
 * and optionally snap the result through applyCeilPrices. Discount and per-unit figures convert
 * package durations through unitConversionFactor, which measures everything in weeks first.
 */
package app.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import api.Subscription
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.payment.ModelPaymentPackage
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dialogs.ActivityAppRaterDialog
import de.tallator.bibflirt.ui.dialogs.ActivityNewVersionDialog
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsActivity
import de.tallator.bibflirt.ui.notes.my.MyNotesActivity
import de.tallator.bibflirt.ui.offer.OfferActivity
import de.tallator.bibflirt.ui.payments.BoostActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity
import de.tallator.bibflirt.ui.settings.SettingsActivity
import de.tallator.bibflirt.utils.FatalException
import logging.AppLog
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max

/**
 * HardwareIds is suppressed for reading ANDROID_ID and the Wi-Fi MAC in deviceId below.
 */
@SuppressLint("HardwareIds")
class PriceFormatter : ContextWrapper(AppContextHolder.getApplication()) {

    /**
     * Formats a micro-unit price in the locale's currency format, and a null or blank code keeps
     * the locale's default currency. This method does not call applyCeilPrices; it only rounds
     * with CEILING.
     */
    fun formatPrice(config: ModelConfig, price: Long, currencyCode: String?): String {

        return NumberFormat.getCurrencyInstance().apply {

            if (!currencyCode.isNullOrBlank()) {
                currency = Currency.getInstance(currencyCode)
            } else {
                AppLog.logger.debug("currencyCode is null for microCurrency:%s", price)
            }

            roundingMode = RoundingMode.CEILING

            // When ceil prices are on and the first configured value is 0, decimals are dropped,
            // so 4_200_000 micros (4.2) prints as 5.
            if (config.ceil_prices && (config.ceil_prices_values[0] == 0)) {
                maximumFractionDigits = 0
            }
        }.format(price / (1000 * 1000.0))
    }

    /**
     * Shows the price for one duration unit, then " / " and a unit label. Example: 11_970_000
     * micros over 3 months is 3.99 per month, and with ceil values [99] that stays ceil(3.99 -
     * 0.99 + 1) + 0.99 - 1 = 3.99. A duration of 0 divides a Double by zero and gives Infinity
     * rather than an exception.
     */
    fun formatPricePerPeriod(config: ModelConfig, price: Long, currencyCode: String?, duration: Int, durationUnit: String): StringBuilder {

        val sb = StringBuilder()

        sb.append(NumberFormat.getCurrencyInstance().apply {

            if (!currencyCode.isNullOrBlank()) {
                currency = Currency.getInstance(currencyCode)
            } else {
                AppLog.logger.debug("currencyCode is null for microCurrency:%s, duration:%s, duration_unit:%s", price, duration, durationUnit)
            }

            roundingMode = RoundingMode.CEILING


        }.format(applyCeilPrices(config, price.toDouble() / duration / (1000 * 1000.0))))

        sb.append(" / ")

        // Only these three lowercase units get a localized abbreviation, and any other unit text
        // is appended as given.
        when (durationUnit) {
            "day" -> sb.append(resources.getText(R.string.subscription_abbr_day))
            "week" -> sb.append(resources.getText(R.string.subscription_abbr_week))
            "month" -> sb.append(resources.getText(R.string.subscription_abbr_month))
            else -> sb.append(durationUnit)
        }

        return sb
    }

    /**
     * When no redirect is stored, the default "no_push_session" matches no case in
     * getIntentForRedirect and so leads to MainActivity.
     */
    fun getPendingRedirect(): String {
        return Subscription.getUserPrefs().getString("redirect", "no_push_session")!!
    }

    /**
     * Resolves a key in two stages: exact keys in the when below, then prefixed keys that carry a
     * numeric id after a slash. A key matching neither stage falls through to a plain MainActivity
     * intent.
     */
    fun getIntentForRedirect(redirect: String): Intent {

        AppLog.logger.info("getIntentForRedirect " + redirect)

        val intent = (
                when (redirect) {
                    "migrationAnnouncer" -> Intent(this, MainActivity::class.java).apply { putExtra("migrationAnnouncer", true) }
                    "profile" -> ProfileActivity.IntentBuilder.createIntent(this)
                    "mynotes", "myflirts" -> Intent(this, MyNotesActivity::class.java)
                    "popular" -> Intent(this, MainActivity::class.java).apply { putExtra("starting_tab", 1); putExtra("is_popular", true) }
                    "dejavu", "stream" -> Intent(this, MainActivity::class.java).apply { putExtra("starting_tab", 0) }
                    "visitors" -> Intent(this, MainActivity::class.java).apply { putExtra("starting_tab", 3) }
                    "chat" -> Intent(this, MainActivity::class.java).apply { putExtra("starting_tab", 2) }
                    "gps" -> ActivateGpsActivity.ActivityIntentFactory.createIntent(this, false)
                    "credits", "payment" -> IabActivity.createIntent(this).apply { putExtra("payment_for", 14) }
                    "boost" -> Intent(this, BoostActivity::class.java)
                    "flirtalarm" -> Intent(this, MainActivity::class.java).apply { putExtra("starting_tab", 1) }
                    "likedyou" -> Intent(this, MainActivity::class.java).apply { putExtra("starting_tab", 3); putExtra("starting_tab_data", "likedyou") }
                    "newversion" -> Intent(this, ActivityNewVersionDialog::class.java)
                    "apprater" -> Intent(this, ActivityAppRaterDialog::class.java).apply {
                        putExtra("extra_source", "redirect")
                    }
                    "settings" -> Intent(this, AccountSettingsActivity::class.java)
                    "feedback" -> Intent(this, FeedbackActivity::class.java).apply {
                        putExtra("extra_source", "redirect")
                    }
                    "motd" -> Intent(this, DirectMessageActivity::class.java).apply { putExtra("is_motd", true) }
                    "menu" -> Intent(this, MainActivity::class.java).apply { putExtra("starting_tab", 4) }
                    "reactivate", "offer" -> Intent(this, OfferActivity::class.java).apply {
                        putExtra("redirect", redirect)
                        putExtra("offer_type", "push")
                    }
                    "discovery-preferences" -> Intent(this, SettingsActivity::class.java)
                    else -> {
                        null
                    }
                })

        if (intent != null)
            return intent
        else {

            // Both prefixes open the same note screen, taking everything after the first slash as
            // a Long, so "note/123" gives public_id 123. A non-numeric id makes toLong throw
            // NumberFormatException, which is not caught here.
            if (redirect.startsWith("ZenreNixView/") || redirect.startsWith("note/")) {
                if (redirect.startsWith("ZenreNixView/")) {
                    // The capitalized prefix is still opened, but it is logged as an error wrapped
                    // in a FatalException.
                    AppLog.logger.error(null, FatalException("redirect with cap letters not allowed! " + redirect))
                }

                val intent = Intent(this, NoteDetailsActivity::class.java)
                intent.putExtra("public_id", redirect.substring(1 + redirect.indexOf('/')).toLong())

                return intent
            }
            if (redirect.startsWith("chat/")) {
                val intent = Intent(this, ChatActivity::class.java)
                // 5 is the length of "chat/", so "chat/42" gives chat_id 42. A missing or
                // non-numeric id makes toInt throw.
                intent.putExtra("chat_id", redirect.substring(5).toInt())
                intent.putExtra("is_current_user", false)

                return intent
            }
            if (redirect.startsWith("shortprofile/")) {
                // 13 is the length of "shortprofile/", so "shortprofile/7" opens profile 7.
                val intent = OtherProfileActivity.createIntent(this, redirect.substring(13).toInt(), "Notification", "push", null)
                intent.putExtra("is_from_notificaon", true)

                return intent
            }
            if (redirect.startsWith("winkprofile/")) {
                // 12 is the length of "winkprofile/", and this variant differs only by the added
                // show_dialog extra.
                val intent = OtherProfileActivity.createIntent(this, redirect.substring(12).toInt(), "Notification", "push", null)
                intent.putExtra("is_from_notificaon", true)
                intent.putExtra("show_dialog", true)

                return intent
            }
            // Any text after this prefix is ignored, and only the tab is set.
            if (redirect.startsWith("flirtmessages/")) {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("starting_tab", 1)

                return intent
            }
            if (redirect.startsWith("direct/")) {
                val intent = Intent(this, DirectMessageActivity::class.java)
                // 7 is the length of "direct/".
                intent.putExtra("extra_user_id", redirect.substring(7).toInt())
                intent.putExtra("from_redirect", true)

                return intent
            }

        }




        // This fallback covers unknown keys and the default pending redirect.
        return Intent(this, MainActivity::class.java)
    }

    /**
     * Returns true only when fine location is granted and, from API 29, background location too.
     * Below API 29 the second flag stays true.
     */
    fun hasLocationPermissions(): Boolean {
        val locationPermission = ContextCompat.checkSelfPermission(this@PriceFormatter, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        var locationPermission2 = true

        if (Build.VERSION.SDK_INT >= 29) {
            locationPermission2 = ContextCompat.checkSelfPermission(this@PriceFormatter, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        AppLog.logger.info("hasLocationPermissions " + locationPermission + " " + locationPermission2)
        return locationPermission and locationPermission2
    }

    /**
     * Checks whether any activity can handle the request to keep Wi-Fi scanning always available.
     * API 33 and later need the ResolveInfoFlags overload of queryIntentActivities.
     */
    fun canRequestWifiScan(): Boolean {

        val intent = Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE)
        val list: List<ResolveInfo>

        if (Build.VERSION.SDK_INT >= 33)
            list = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
        else
            list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)


        return list.isNotEmpty()
    }

    /**
     * Picks the plural form by duration but passes an empty argument array. An unknown unit is
     * returned unchanged.
     */
    fun getPluralDuration(duration: Int, durationUnit: String): String {
        return when (durationUnit) {
            "day" -> resources.getQuantityString(R.plurals.day, duration, *emptyArray<Any>())
            "week" -> resources.getQuantityString(R.plurals.week, duration, *emptyArray<Any>())
            "month" -> resources.getQuantityString(R.plurals.month, duration, *emptyArray<Any>())
            else -> durationUnit
        }
    }

    /**
     * Gets string and formats it with app name as last argument
     */
    fun getAppString(resId: Int, vararg formatArgs: Any?): String {
        // With no caller arguments, the app name becomes the only format argument.
        if (formatArgs.isEmpty()) {
            return resources.getString(resId, resources.getText(R.string.app_name))
        } else {
            return try {
                // The app name goes after the caller's arguments, so the resource must reference
                // it in the last position, e.g. %2$s when one argument is passed.
                val args = arrayOf(*formatArgs, resources.getString(R.string.app_name))
                resources.getString(resId, *args)
            } catch (e: Exception) {
                AppLog.logger.error(null, e)
                resources.getString(resId)
            }
        }
    }

    companion object {
        /**
         * Created eagerly when the class loads, so the application must already be available from
         * AppContextHolder. Screen size and device id are read through this instance.
         */
        @JvmField
        val instance = PriceFormatter()
        /**
         * Read once on first access and then kept, so later display changes are not reflected; the
         * same holds for the height below.
         */
        @get:JvmName("screenWidthValue")
        private val screenWidth by lazy { instance.resources.displayMetrics.widthPixels }
        @get:JvmName("screenHeightValue")
        private val screenHeight by lazy { instance.resources.displayMetrics.heightPixels }
        /**
         * Derived once per process from build fields, ANDROID_ID and the Wi-Fi MAC. Either lookup
         * that throws contributes null instead.
         */
        @get:JvmName("deviceIdValue")
        private val deviceId by lazy {
            val androidId = try {
                Settings.Secure.getString(instance.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                AppLog.logger.error(null, e)
                null
            }

            val wifiMac = try {
                val wifiMan = instance.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInf = wifiMan.connectionInfo
                wifiInf.macAddress
            } catch (e: Exception) {
                AppLog.logger.error(null, e)
                null
            }

            // StringBuilder.append writes a null value as the text "null", so a missing ID or MAC
            // still yields a string.
            val m_androidId = StringBuilder()
                    .append(Build.BOARD)
                    .append(Build.BRAND)
                    .append(Build.DEVICE)
                    .append(Build.MODEL)
                    .append(Build.PRODUCT)
                    .append(androidId)
                    .append(wifiMac)

            // Each half of the UUID is a 32-bit String.hashCode widened to Long, so identical
            // inputs always give the same ID. Build.SERIAL falls back to "serial" when null.
            val deviceUuid = UUID(m_androidId.toString().hashCode().toLong(),
                    (Build.SERIAL ?: "serial").hashCode().toLong())

            deviceUuid.toString()
        }

        /**
         * Opens the update dialog when the configured latest version code is greater than the
         * fixed installed code.
         */
        fun checkLatestVersion(context: PriceFormatter, config: ModelConfig) {
            val apkCode = 10019

            AppLog.logger.info("installed: %s, store: %s", apkCode, config.android_latest_app_version)
            if (apkCode < config.android_latest_app_version) {
                val intent = Intent(context, ActivityNewVersionDialog::class.java)
                // The context here is not an Activity, and starting an activity from such a
                // context needs FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        fun getDeviceId(): String = deviceId

        @JvmStatic
        fun getScreenHeight(): Int = screenHeight

        @JvmStatic
        fun getScreenWidth(): Int = screenWidth

        /**
         * Matches the unit case-insensitively, and any unit other than week, month or day falls
         * back to the weekly suffix.
         */
        fun getDurationSuffix(context: Context, durationUnit: String): String {
            return when (durationUnit.lowercase(Locale.ROOT)) {
                "week" -> context.getString(R.string.price_suffix_week)
                "month" -> context.getString(R.string.price_suffix_month)
                "day" -> context.getString(R.string.price_suffix_day)
                else -> context.getString(R.string.price_suffix_week)
            }
        }

        /**
         * Returns how many reference units the duration spans. It converts to weeks first,
         * counting a month as 4.345 weeks and a day as 1/7 week. Example: 3 months is 13.035
         * weeks, which is 3.0 back in months, and 14 days is 2.0 weeks. A non-positive duration
         * returns 0.
         */
        fun unitConversionFactor(duration: Int, durationUnit: String, referenceUnit: String): Double {

            if (duration <= 0) return 0.0

            var time = 0.0

            if (duration > 0) {
                time = when (durationUnit.lowercase(Locale.ROOT)) {
                    "week" -> duration.toDouble()
                    "month" -> duration * 4.345
                    "day" -> duration / 7.0
                    else -> duration.toDouble()
                }
            }

            // Any other reference unit, "week" included, leaves the value in weeks.
            when (referenceUnit.lowercase(Locale.ROOT)) {
                "month" -> time /= 4.345
                "day" -> time *= 7.0
            }

            return time
        }

        /**
         * Compares unit prices in the reactivation package's duration unit. Example: an offer of
         * 2.00 for 1 week against 4.345 for 1 month gives 2.00 and 1.00 per week, so (2.00 - 1.00)
         * / 2.00 * 100 = 50. The result is truncated toward zero and clamped at 0. Both packages
         * must carry sku_details, since the !! throws otherwise.
         */
        fun calculateDiscountPercent(reactivationPackage: ModelPaymentPackage, regularPackage: ModelPaymentPackage): Int {
            val offerPrice = (reactivationPackage.sku_details?.priceAmountMicros!!) / (1000 * 1000.0)
            val regularPrice = (regularPackage.sku_details?.priceAmountMicros!!) / (1000 * 1000.0)

            val referenceUnit = reactivationPackage.duration_unit
            val regularPriceReferenceUnit = unitConversionFactor(regularPackage.duration, regularPackage.duration_unit, referenceUnit)
            val offerPriceReferenceUnit = unitConversionFactor(reactivationPackage.duration, reactivationPackage.duration_unit, referenceUnit)

            // A zero factor would make a unit price infinite, so an unusable duration yields 0
            // percent.
            if (regularPriceReferenceUnit <= 0) return 0
            if (offerPriceReferenceUnit <= 0) return 0

            val offerPricePerWeek = offerPrice / offerPriceReferenceUnit
            val regularPricePerWeek = regularPrice / regularPriceReferenceUnit

            if (offerPricePerWeek <= 0) return 0
            return max(0, (((offerPricePerWeek - regularPricePerWeek) / offerPricePerWeek) * 100).toInt())
        }

        /**
         * Formats the price per reference unit with exactly two decimals, HALF_UP rounding and no
         * applyCeilPrices. Example: 11_970_000 micros for 3 months, per week, is 11.97 / 13.035 ≈
         * 0.918, shown as 0.92. A non-positive duration makes the factor 0, so the division gives
         * Infinity, or NaN for a zero price, instead of throwing.
         */
        fun formatPricePerUnit(config: ModelConfig, price: Long, currencyCode: String?, duration: Int, durationUnit: String, referenceUnit: String): String {

            return NumberFormat.getCurrencyInstance().apply {

                if (!currencyCode.isNullOrBlank()) {
                    currency = Currency.getInstance(currencyCode)
                } else {
                    AppLog.logger.debug("currencyCode is null for microCurrency:%s, duration:%s, duration_unit:%s", price, duration, durationUnit)
                }

                roundingMode = RoundingMode.HALF_UP

                // This value only feeds the log line; the formatted amount is computed again with
                // the same formula after apply.
                val unitFactor = unitConversionFactor(duration, durationUnit, referenceUnit)
                val priceAmount: Double = (price / unitFactor) / (1000 * 1000.0)
                val logmsg = "PRICE CALC: " + price + " micros, " + duration + " " + durationUnit + " -> " + unitFactor + " " + referenceUnit + " = " + priceAmount + " per " + referenceUnit

                AppLog.logger.info(logmsg)

                maximumFractionDigits = 2
                minimumFractionDigits = 2

            }.format((price / unitConversionFactor(duration, durationUnit, referenceUnit)) / (1000 * 1000.0))
        }

        /**
         * discountFactor is a fraction of the price. Example: 0.25 on 8_000_000 micros gives 6.00,
         * and with ceil values [99] that becomes ceil(6.00 - 0.99 + 1) + 0.99 - 1 = 6.99.
         */
        fun formatEndPrice(config: ModelConfig, price: Long, discountFactor: Double, currencyCode: String?): String {

            return NumberFormat.getCurrencyInstance().apply {

                if (!currencyCode.isNullOrBlank()) {
                    currency = Currency.getInstance(currencyCode)
                } else {
                    AppLog.logger.debug("currencyCode is null for microCurrency:%s", price)
                }

                roundingMode = RoundingMode.HALF_UP

            }.format(applyCeilPrices(config, (1.0 - discountFactor) * price / (1000 * 1000.0)))
        }

        /**
         * Raises a price to the smallest amount at or above it whose cents equal one of the
         * configured values, trying every value and keeping the lowest. Example: 4.20 with [49,
         * 99] gives 4.49 and 4.99, so 4.49; a value of 0 gives the next whole amount, 5. With ceil
         * prices on and an empty list, the result is Double.MAX_VALUE.
         */
        private fun applyCeilPrices(config: ModelConfig, price: Double): Double{
            return if(config.ceil_prices) {
                config.ceil_prices_values.map {
                    // Round regular price to ceil_prices_values
                    ceil(price - it / 100.0 + 1) + (it / 100.0) - 1
                }.minOrNull() ?: Double.MAX_VALUE

            }else {
                price
            }
        }
    }

    /**
     * Check if network is working
     */
    fun isNetworkConnected(): Boolean {
        val connectivityManager = AppContextHolder.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as not connected.
        val network = connectivityManager.getActiveNetwork() ?: return false
        // A null capabilities result returns false through the elvis below.
        val capabilities = try {
            connectivityManager.getNetworkCapabilities(network)
        } catch (e: Exception) {
            AppLog.logger.error(null, e)
            try {
                // The custom key records that the lookup threw. An IllegalStateException from
                // Crashlytics itself is only logged, so the method still returns true.
                CrashlyticsLogger.crashlytics.setCustomKey(
                        "isNetworkConnected_exception",
                        true)
            } catch (ex: IllegalStateException) {
                AppLog.logger.exception(ex)
            }

            // capabilities could not be read: assume a connection
            return true
        } ?: return false

        // Only these four transports count as connected, so capabilities listing none of them give
        // false.
        return  capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
}
