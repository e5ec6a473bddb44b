/*
 * Collects app-wide helpers on one singleton ContextWrapper built over AppContext.getContext(). It
 * maps redirect strings to Intents for the app's screens and formats micro-unit store prices, with
 * optional rounding up to configured cent endings. It also builds resource strings that carry the
 * app name and reports device id, screen size, permission and network state. Three of the four
 * price methods pass the amount through applyCeilPrices before NumberFormat prints it. Device id
 * and screen size are computed on first read and then cached.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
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
import pusher.AppConfig
import timber.log.Timber
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.UUID
import kotlin.math.ceil

/**
 * The lint suppression covers the ANDROID_ID and Wi-Fi MAC reads done in lazyDeviceId.
 */
@SuppressLint("HardwareIds")
object AppContext2 : ContextWrapper(AppContext.getContext())  {

    /**
     * Read once from displayMetrics on first access and then cached, so a later change such as
     * rotation is not reflected.
     */
    val screenHeight: Int
        get () = lazyScreenHeight.value

    val screenWidth: Int
        get () = lazyScreenWidth.value

    val deviceId: String
        get() = lazyDeviceId.value

    /**
     * True only when both fine location and background location are granted.
     */
    val hasLocationPermissions: Boolean
        get() {
            val hasFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val hasBg = hasBackgroundLocationPermission
            Timber.i("hasLocationPermissions $hasFine $hasBg")
            return hasFine && hasBg
        }

    /**
     * Below API 29 there is no separate background location permission, so the check counts as
     * granted there.
     */
    val hasBackgroundLocationPermission: Boolean
        get() = Build.VERSION.SDK_INT < 29 ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Falls back to "no_push_session" when no redirect has been stored under the "redirect" key.
     */
    val storedRedirect: String
        get() = AppConfig.prefs().getString("redirect", "no_push_session")!!

    /**
     * Always returns an Intent; any string that neither the table nor a prefix rule matches opens
     * MainActivity.
     */
    fun getIntentForRedirect(redirect: String) : Intent {

        Timber.i("getIntentForRedirect $redirect")

        // Exact matches are tried first. The prefix checks below can overwrite res, and none of
        // the table keys contains a slash.
        var res: Intent? = when (redirect) {
            "discovery-preferences" -> Intent(this, SettingsActivity::class.java)
            "motd" -> Intent(this, DirectMessageActivity::class.java).putExtra("is_motd", true)
            "dejavu", "stream" -> Intent(this, MainActivity::class.java).putExtra("starting_tab", 0)
            "popular" -> Intent(this, MainActivity::class.java).putExtra("starting_tab", 1).putExtra("is_popular", true)
            "feedback" -> Intent(this, FeedbackActivity::class.java).putExtra("extra_source", "redirect")
            "profile" -> ProfileActivity.IntentBuilder.createIntent(this)
            "flirtalarm" -> Intent(this, MainActivity::class.java).putExtra("starting_tab", 1)
            "mynotes", "myflirts" -> Intent(this, MyNotesActivity::class.java)
            "visitors" -> Intent(this, MainActivity::class.java).putExtra("starting_tab", 3)
            "credits", "payment" -> IabActivity.createIntent(this)
                .putExtra("payment_for", 14)
            "newversion" -> Intent(this, ActivityNewVersionDialog::class.java)
            "apprater" -> Intent(this, ActivityAppRaterDialog::class.java).putExtra("extra_source", "redirect")
            "gps" -> ActivateGpsActivity.ActivityIntentFactory.createIntent(this, false)
            "reactivate", "offer" -> Intent(this, OfferActivity::class.java).putExtra("offer_type", "push").putExtra("redirect", redirect)
            "menu" -> Intent(this, MainActivity::class.java).putExtra("starting_tab", 4)
            "chat" -> Intent(this, MainActivity::class.java).putExtra("starting_tab", 2)
            "settings" -> Intent(this, AccountSettingsActivity::class.java)
            "boost" -> Intent(this, BoostActivity::class.java)
            else -> null
        }

        // The "ZenreNixView/" prefix is logged as a non-fatal error but still opens the note,
        // exactly as "note/" does.
        if (redirect.startsWith("ZenreNixView/") || redirect.startsWith("note/")) {
            if (redirect.startsWith("ZenreNixView/")) {
                Timber.e(FatalException("redirect with cap letters not allowed! $redirect"))
            }
            // Everything after the first slash is parsed as a Long, so "note/123" gives public_id
            // 123. A non-numeric tail throws NumberFormatException, which is not caught here.
            res = Intent(this, NoteDetailsActivity::class.java).putExtra("public_id", redirect.substring(redirect.indexOf('/')+ 1).toLong())
        }
        else if (redirect.startsWith("chat/")) {
            // 5 is the length of "chat/", so "chat/42" yields chat id 42. Plain "chat" instead
            // matched the table above and opens MainActivity tab 2.
            val chatId = redirect.substring(5).toInt()
            res = Intent(this, ChatActivity::class.java).putExtra("chat_id", chatId).putExtra("is_current_user", false)
        }
        else if (redirect.startsWith("shortprofile/")) {
            // 13 is the length of "shortprofile/". The remaining text must parse as Int or toInt
            // throws.
            val userId = redirect.substring(13).toInt()
            res = OtherProfileActivity.createIntent(this, userId, "Notification", "push", null)
            res.putExtra("is_from_notificaon", true)
        }
        else if (redirect.startsWith("winkprofile/")) {
            // 12 is the length of "winkprofile/". This branch differs from shortprofile only by
            // the show_dialog extra.
            val userId = redirect.substring(12).toInt()
            res = OtherProfileActivity.createIntent(this, userId, "Notification", "push", null)
            res.putExtra("is_from_notificaon", true)
            res.putExtra("show_dialog", true)
        }
        else if (redirect.startsWith("flirtmessages/")) {
            res = Intent(this, MainActivity::class.java).putExtra("starting_tab", 1)
        }
        else if (redirect.startsWith("direct/")) {
            // 7 is the length of "direct/". The parsed user id goes into extra_user_id.
            val userId = redirect.substring(7).toInt()
            res = Intent(this, DirectMessageActivity::class.java).putExtra("extra_user_id", userId).putExtra("from_redirect", true)
        }

        if (res == null)
            res = Intent(this, MainActivity::class.java)

        return res
    }

    /**
     * discountPercentage is a fraction. With 9,990,000 micros and 0.2 the amount is 7.992, which
     * rounds HALF_UP to 7.99 in a two-decimal currency when ceil_prices is off.
     */
    fun formatEndPrice(config: ModelConfig, microPrice: Long, discountPercentage: Double, currencyCode: String?): String {
        val numberFormat = NumberFormat.getCurrencyInstance()
        // A null or blank code leaves the locale's default currency in place. An unknown non-blank
        // code makes Currency.getInstance throw.
        if (currencyCode != null && !currencyCode.isBlank()) {
            numberFormat.currency = Currency.getInstance(currencyCode)
        } else {
            Timber.w("currencyCode is null for microCurrency:%s", microPrice)
        }
        numberFormat.roundingMode = RoundingMode.HALF_UP

        val formattedPrice = (microPrice * (1 - discountPercentage) / 1000000)

        return numberFormat.format(applyCeilPrices(config, formattedPrice))
    }

    /**
     * Prints the price per single unit followed by a unit abbreviation. For example, 29,970,000
     * micros over 3 months gives 9.99 followed by " / " and the month abbreviation.
     */
    internal fun formatDurationPriceText(config: ModelConfig, microPrice: Long, currencyCode: String?, microPrice_duration: Int, duration_unit: String): CharSequence {
        val sb = StringBuilder()

        val numberFormat = NumberFormat.getCurrencyInstance()
        if (currencyCode != null && !currencyCode.isBlank()) {
            numberFormat.currency = Currency.getInstance(currencyCode)
        } else {
            Timber.w("currencyCode is null for microCurrency:%s, duration:%s, duration_unit:%s", microPrice, microPrice_duration, duration_unit)
        }

        numberFormat.roundingMode = RoundingMode.CEILING

        sb.append(numberFormat.format(applyCeilPrices(config, (microPrice.toDouble() / microPrice_duration.toDouble()) / 1000000)))

        sb.append(" / ")

        when(duration_unit) {
            "day" -> sb.append(resources.getText(R.string.subscription_abbr_day))
            "week" -> sb.append(resources.getText(R.string.subscription_abbr_week))
            "month" -> sb.append(resources.getText(R.string.subscription_abbr_month))
            else -> {
                // An unrecognised unit string is appended unchanged.
                sb.append(duration_unit)
            }
        }

        return sb
    }

    /**
     * Unlike the other price methods, this one never calls applyCeilPrices. It only drops the
     * fraction digits when the first configured cent value is 0, so 4.32 prints as 5 under
     * CEILING. An empty ceil_prices_values list with ceil_prices on makes the index 0 access
     * throw.
     */
    internal fun formatPrice(config: ModelConfig, microPrice: Long, currencyCode: String?): String {
        val numberFormat = NumberFormat.getCurrencyInstance()
        if (currencyCode != null && !currencyCode.isBlank()) {
            numberFormat.currency = Currency.getInstance(currencyCode)
        } else {
            Timber.w("currencyCode is null for microCurrency:%s", microPrice)
        }
        numberFormat.roundingMode = RoundingMode.CEILING

        var formattedPrice  = microPrice / 1000000.0

        if (config.ceil_prices && config.ceil_prices_values[0] == 0) {
            numberFormat.maximumFractionDigits = 0
        }

        return numberFormat.format(formattedPrice)
    }

    internal fun formatPriceWithDuration(config: ModelConfig, microPrice: Long, currencyCode: String?, microPrice_duration: Int, duration_unit: String): String {
        val numberFormat = NumberFormat.getCurrencyInstance()
        if (currencyCode != null && !currencyCode.isBlank()) {
            numberFormat.currency = Currency.getInstance(currencyCode)
        } else {
            Timber.w("currencyCode is null for microCurrency:%s, duration:%s, duration_unit:%s", microPrice, microPrice_duration, duration_unit)
        }
        numberFormat.roundingMode = RoundingMode.CEILING
        // Divides by the duration first, so the rounding applies to the per-unit price.
        val formattedPrice  = applyCeilPrices(config, (microPrice.toDouble() / microPrice_duration.toDouble()) / 1000000)

        // When the first cent value is 0 and the ceiled price is whole, the fraction digits are
        // dropped to print 5 rather than 5.00.
        if (config.ceil_prices && config.ceil_prices_values[0] == 0 && formattedPrice == ceil(formattedPrice)) {
            numberFormat.maximumFractionDigits = 0
        }

        // The unit name always uses the singular plural form, quantity 1. Unknown units pass
        // through as given.
        var units = duration_unit
        when(duration_unit) {
            "day" -> units = resources.getQuantityString(R.plurals.day, 1, *emptyArray<Any>())
            "week" -> units = resources.getQuantityString(R.plurals.week, 1, *emptyArray<Any>())
            "month" -> units = resources.getQuantityString(R.plurals.month, 1, *emptyArray<Any>())
        }

        // iab_wall_per receives two format arguments: the formatted price, then the unit.
        return resources.getString(R.string.iab_wall_per, numberFormat.format(formattedPrice), units)
    }

    // rounds the price up to the nearest price ending in one of the configured cent values
    private fun applyCeilPrices(config: ModelConfig, price: Double) = when {
        !config.ceil_prices -> price
        else -> config.ceil_prices_values
            .map { x ->
                val xr = x.toDouble() / 100
                // For price 4.32 with values [0, 99]: x = 0 gives ceil(5.32) - 1 = 5.0, and x = 99
                // gives ceil(4.33) - 0.01 = 4.99. The minimum is 4.99. A whole price such as 5.0
                // with x = 0 stays 5.0.
                ceil(price - xr + 1.0) + xr - 1.0
            }
            .minOrNull()
            ?: Double.MAX_VALUE
    }

    // the app name is passed as the last format argument
    fun getFormattedAppString(id: Int, vararg formatArgs: Any): String = if (formatArgs.isEmpty()) {
        // With no caller arguments, the app name is passed as the only format argument.
        resources.getString(id, resources.getText(R.string.app_name))
    } else try {
        // Copies the caller's arguments and appends the app name, so a string with two caller
        // arguments reads the app name as argument 3.
        val args = arrayOfNulls<Any>(formatArgs.size + 1)
        System.arraycopy(formatArgs, 0, args, 0, formatArgs.size)
        args[formatArgs.size] = resources.getString(R.string.app_name)
        resources.getString(id, *args)
    } catch (e: Exception) {
        Timber.e(e)
        // If formatting throws, the string is returned without any arguments applied.
        resources.getString(id)
    }

    /**
     * Known units are returned in the plural form that matches quantity. Any other unit is
     * returned unchanged.
     */
    fun getPluralDurationUnit(quantity: Int, duration_unit: String): String {
        var units = duration_unit
        when(duration_unit) {
            "day" -> units = resources.getQuantityString(R.plurals.day, quantity, *emptyArray<Any>())
            "week" -> units = resources.getQuantityString(R.plurals.week, quantity, *emptyArray<Any>())
            "month" -> units = resources.getQuantityString(R.plurals.month, quantity, *emptyArray<Any>())
        }
        return units
    }

    fun checkLatestVersion(config: ModelConfig) = with(config) {
        // The installed build number is the fixed value held here, not read from the package.
        val installedBC = 9725
        val storeBC = android_latest_app_version

        Timber.i("installed: %s, store: %s", installedBC, storeBC)
        // The dialog opens only when the config reports a strictly higher store build. Equal or
        // lower values do nothing.
        if (installedBC < storeBC) {
            Intent(this@AppContext2, ActivityNewVersionDialog::class.java).run {
                // NEW_TASK is needed because the activity is started from this non-Activity
                // context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }
    }

    /**
     * If the ANDROID_ID or MAC read fails, the value becomes null, and string concatenation then
     * renders it as the text "null".
     */
    private val lazyDeviceId = lazy(LazyThreadSafetyMode.NONE) {
        val androidId = try {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }

        val macId = try {
            (AppContext.getService("wifi") as WifiManager?)!!.connectionInfo.macAddress
        } catch (e: Exception) {
            Timber.e(e)
            null
        }

        val m_szDevIDShort = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL +
                Build.PRODUCT + androidId + macId

        // Each UUID half comes from a 32-bit String.hashCode widened to Long. The same inputs
        // therefore always yield the same id.
        UUID(m_szDevIDShort.hashCode().toLong(), (Build.SERIAL ?: "serial").hashCode().toLong()).toString()
    }

    private val lazyScreenWidth = lazy(LazyThreadSafetyMode.NONE) {
        resources.displayMetrics.widthPixels
    }

    private val lazyScreenHeight = lazy(LazyThreadSafetyMode.NONE) {
        resources.displayMetrics.heightPixels
    }

    /**
     * Counts the device as connected when the active network has a cellular, Wi-Fi, Ethernet or
     * VPN transport.
     */
    fun isNetworkConnected(): Boolean {

        (AppContext.getService("connectivity") as ConnectivityManager).run {
            val activeNetwork = this.activeNetwork

            // With no active network, or when capabilities come back null, the result is false.
            return (activeNetwork != null && when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> getNetworkCapabilities(activeNetwork)
                else -> {
                    try {
                        getNetworkCapabilities(activeNetwork)
                    } catch (e: Exception) {
                        Timber.e(e)
                        CrashLogger.setBoolKey("isNetworkConnected_exception", true)
                        // Because run is inline, this return leaves isNetworkConnected itself. A
                        // capabilities lookup that throws below API 30 therefore reports
                        // connected, and the crash key is set first.
                        return true
                    }
                }
            }?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            } ?: false)
        }
    }
}
