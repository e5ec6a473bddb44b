/*
 * A singleton wrapping the Application context from Koin provides app-wide Android helpers: device
 * identity, screen metrics, price formatting, mapping redirect strings to Intents, permission and
 * connectivity checks, and remote config loading. All price formatters turn micro-units into
 * currency units and pass the result through applyCeilPrices, which reads the lazily injected
 * ModelConfig. A push redirect is stored in user prefs by saveRedirectFromIntent, which also
 * schedules a unique DeletePushRedirectWorker job. getSavedRedirect reads the stored redirect
 * back, and getIntentForRedirect turns such a string into an Intent. setupConfig fetches config
 * and, when flagged, saves it and then checks for a newer app version.
 */
package de.tallator.bibflirt.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.getSystemService
import androidx.work.ExistingWorkPolicy

import de.tallator.bibflirt.R
import de.tallator.bibflirt.manager.Locations
import api.Locations as ApiLocations
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.network.MyRetrofit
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
import de.tallator.bibflirt.ui.profile.my.ProfileFragment
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity
import de.tallator.bibflirt.ui.settings.SettingsActivity
import de.tallator.bibflirt.work.DeletePushRedirectWorker

import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import org.json.JSONObject

import org.koin.core.KoinComponent
import org.koin.core.get

import timber.log.Timber

/**
 * Covers reading android_id and the Wi-Fi MAC address in uniqueDeviceId.
 */
@SuppressLint("HardwareIds")
object UtilsAndroid : ContextWrapper(null), KoinComponent {
    init {
        // Without this, every Context call on the wrapper would have no base context to delegate
        // to.
        attachBaseContext(get<Application>())
    }

    /**
     * Computed once per process. The same inputs always give the same UUID, so the value stays
     * stable across launches on one device. A failed lookup is logged and becomes null, which
     * string concatenation renders as the text "null".
     */
    val uniqueDeviceId: String by lazy {
        val android = try {
            Settings.Secure.getString(contentResolver, "android_id")
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        val deviceId = try {
            // The !! throws when no WifiManager is available, and the surrounding catch turns that
            // into null.
            val m = getSystemService<WifiManager>()!!.connectionInfo
            m.macAddress
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        // All build fields and both lookups are joined into one string, and only its 32-bit
        // hashCode is used for the UUID's high half.
        val m_szDevIDShort =
            Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT + android + deviceId
        var serial = "serial"
        // Falls back to the literal "serial" when Build.SERIAL is null, so the low half is always
        // derived from some string.
        serial = Build.SERIAL ?: serial
        UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }

    val statusBarHeight: Int by lazy {
        val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns -1 when the platform has no such dimen, so callers can tell a missing value from
        // a real height.
        if (identifier > 0) resources.getDimensionPixelSize(identifier) else -1
    }

    /**
     * Raw pixels read on first access and cached, so a later rotation does not change the value.
     */
    val displayHeight: Int by lazy { resources.displayMetrics.heightPixels }

    val displayWidth: Int by lazy { resources.displayMetrics.widthPixels }

    /**
     * Resolved from Koin on first use and cached; LazyThreadSafetyMode.NONE means no locking
     * around that first resolution.
     */
    val modelConfig: ModelConfig by lazy(LazyThreadSafetyMode.NONE) {
        get<ModelConfig>()
    }

    /**
     * Compares the hard-coded installed code 9529 with the config's latest version. For example, a
     * store value of 9530 opens the dialog, while 9529 or lower does nothing.
     */
    fun showNewVersionDialog(context: UtilsAndroid) {
        val storeVersionCode = context.modelConfig.android_latest_app_version
        val appVersionCode = 9529
        Timber.d("installed: %s, store: %s", appVersionCode, storeVersionCode)
        if (appVersionCode < storeVersionCode) {
            val intent = Intent(context, ActivityNewVersionDialog::class.java)
            // Needed because the dialog is started from an application context, not from an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }


    /**
     * microCurrency is in millionths of a unit and discount is a fraction. For example, 4990000
     * with discount 0.2 gives 4990000 × 0.8 / 1e6 = 3.992 before ceiling. A blank currency code
     * keeps the locale's default currency, and an unknown code makes Currency.getInstance throw.
     */
    fun formatMicroCurrency(microCurrency: Long, discount: Double, currencyCode: String?): String {
        val format = NumberFormat.getCurrencyInstance()
        if (currencyCode.isNullOrBlank()) {
            Timber.w("currencyCode is null for microCurrency:%s", microCurrency)
        } else {
            format.currency = Currency.getInstance(currencyCode)
        }
        format.roundingMode = RoundingMode.HALF_UP
        val price = (microCurrency.toDouble() * (1.0 - discount)) / 1000000.0
        return format.format(applyCeilPrices(price))
    }

    /**
     * Builds "price / unit" text for a subscription. For example, 2990000 micros over 3 gives
     * about 0.9967. With ceiling off, CEILING rounding then shows it as 1.00. The math is in
     * Double, so a duration of 0 yields Infinity instead of throwing.
     */
    fun formatPricePerDuration(
        microCurrency: Long,
        currencyCode: String?,
        duration: Int,
        durationUnit: String
    ): String {
        val buf = StringBuilder()
        val format = NumberFormat.getCurrencyInstance()
        if (currencyCode.isNullOrBlank()) {
            Timber.w(
                "currencyCode is null for microCurrency:%s, duration:%s, duration_unit:%s",
                microCurrency,
                duration,
                durationUnit
            )
        } else {
            format.currency = Currency.getInstance(currencyCode)
        }
        format.roundingMode = RoundingMode.CEILING
        val price = microCurrency.toDouble() / duration / 1000000.0
        buf.append(format.format(applyCeilPrices(price)))

        buf.append(" / ")
        // Known units get localized abbreviations, and any other unit text is appended as given.
        when (durationUnit) {
            "day" -> {
                buf.append(getString(R.string.subscription_abbr_day))
            }
            "week" -> {
                buf.append(getString(R.string.subscription_abbr_week))
            }
            "month" -> {
                buf.append(getString(R.string.subscription_abbr_month))
            }
            else -> buf.append(durationUnit)
        }
        return buf.toString()
    }

    fun formatWallPrice(
        microCurrency: Long,
        currencyCode: String?,
        duration: Int,
        durationUnit: String
    ): String {
        val format = NumberFormat.getCurrencyInstance()
        if (currencyCode.isNullOrBlank()) {
            Timber.w(
                "currencyCode is null for microCurrency:%s, duration:%s, duration_unit:%s",
                microCurrency,
                duration,
                durationUnit
            )
        } else {
            format.currency = Currency.getInstance(currencyCode)
        }
        format.roundingMode = RoundingMode.CEILING

        // Same per-duration price as formatPricePerDuration, but here the ceiled value is kept so
        // it can decide the fraction digits below.
        val price = microCurrency.toDouble() / duration / 1000000.0
        val formatted = applyCeilPrices(price)
        // A first ceil value of 0 means prices may snap to whole units; fraction digits are dropped
        // from the text only when the ceiled price is whole.
        if (modelConfig.ceil_prices && modelConfig.ceil_prices_values[0] == 0 && formatted == ceil(formatted)) {
            format.maximumFractionDigits = 0
        }
        // Quantity 1 is always used, so the unit is singular whatever the duration.
        val durtext = when (durationUnit) {
            "day" -> resources.getQuantityString(R.plurals.day, 1)
            "week" -> resources.getQuantityString(R.plurals.week, 1)
            "month" -> resources.getQuantityString(R.plurals.month, 1)
            else -> {
                durationUnit
            }
        }
        // The formatted price and unit text fill the two arguments of iab_wall_per.
        return getString(R.string.iab_wall_per, format.format(formatted), durtext)
    }

    /**
     * Works in two passes: an exact-match table, then prefix forms that override it. Anything
     * unmatched falls back to MainActivity. For example, "chat" opens MainActivity on tab 2, while
     * "chat/17" opens ChatActivity with chat_id 17. Non-numeric IDs after a prefix throw
     * NumberFormatException to the caller.
     */
    fun getIntentForRedirect(redirect: String): Intent {
        Timber.d("getIntentForRedirect $redirect")
        var intent = when (redirect) {
            "payment" -> {
                IabActivity.newIntent(this)
            }
            "chat" -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("starting_tab", 2)
                intent
            }
            "flirtalarm" -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("starting_tab", 1)
                intent
            }
            "gps" -> {
                ActivateGpsActivity.ActivityIntentFactory.createIntent(this, false)
            }
            "boost" -> {
                Intent(this, BoostActivity::class.java)
            }
            "offer",
            "reactivate" -> {
                val intent = Intent(this, OfferActivity::class.java)
                intent.putExtra("offer_type", "push")
                intent.putExtra("redirect", redirect)
                intent
            }
            "feedback" -> {
                val intent = Intent(this, FeedbackActivity::class.java)
                intent.putExtra("extra_source", "redirect")
                intent
            }
            "apprater" -> {
                val intent = Intent(this, ActivityAppRaterDialog::class.java)
                intent.putExtra("extra_source", "redirect")
                intent
            }
            "myflirts", "mynotes" -> {
                Intent(this, MyNotesActivity::class.java)
            }
            "motd" -> {
                val intent = Intent(this, DirectMessageActivity::class.java)
                intent.putExtra("is_motd", true)
                intent
            }
            "dejavu", "stream" -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("starting_tab", 0)
                intent
            }
            "popular" -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("starting_tab", 1)
                intent.putExtra("is_popular", true)
                intent
            }
            "newversion" -> {
                Intent(this, ActivityNewVersionDialog::class.java)
            }

            "discovery-preferences" -> {
                Intent(this, SettingsActivity::class.java)
            }
            "credits" -> {
                IabActivity.newIntent(this)
            }
            "visitors" -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("starting_tab", 3)
                intent
            }
            "menu" -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("starting_tab", 4)
                intent
            }
            "profile" -> {
                de.tallator.bibflirt.ui.profile.my.ProfileActivity.IntentBuilder.createIntent(this)
            }
            "settings" -> {
                Intent(this, AccountSettingsActivity::class.java)
            }
            else -> null
        }
        // special handling
        if (redirect.startsWith("ZenreNixView/") || redirect.startsWith("note/")) {
            // Takes everything after the first slash as a Long, so "note/123" gives 123.
            val publicId = redirect.substring(redirect.indexOf('/') + 1).toLong()
            intent = Intent(this, NoteDetailsActivity::class.java)
            intent.putExtra("public_id", publicId)
        } else if (redirect.startsWith("chat/")) {
            // 5 is the length of "chat/"; the ID is parsed as an Int.
            val publicId = redirect.substring(5).toInt()
            intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("chat_id", publicId)
            intent.putExtra("is_current_user", false)
        } else if (redirect.startsWith("shortprofile/")) {
            // 13 is the length of "shortprofile/".
            val profileId = redirect.substring(13).toInt()
            intent = OtherProfileActivity.createIntent(this, profileId, "Notification", "push", null)
            intent.putExtra("is_from_notificaon", true)
        } else if (redirect.startsWith("winkprofile/")) {
            // 12 is the length of "winkprofile/"; show_dialog is what separates this case from
            // shortprofile.
            val profileId = redirect.substring(12).toInt()
            intent = OtherProfileActivity.createIntent(this, profileId, "Notification", "push", null)
            intent.putExtra("is_from_notificaon", true)
            intent.putExtra("show_dialog", true)
        } else if (redirect.startsWith("flirtmessages/")) {
            // Any text after the slash is ignored.
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra("starting_tab", 1)
        } else if (redirect.startsWith("direct/")) {
            val profileId = redirect.substring(7).toInt()
            intent = Intent(this, DirectMessageActivity::class.java)
            intent.putExtra("extra_user_id", profileId)
            intent.putExtra("from_redirect", true)
        }
        // Guarantees a non-null result whatever the input.
        if (intent == null) intent = Intent(this, MainActivity::class.java)
        return intent
    }

    /**
     * Always passes the app name as the last format argument. With no arguments it becomes %1$s,
     * and after two arguments it becomes %3$s. If formatting with arguments throws, the raw
     * unformatted string is returned.
     */
    fun getAppString(id: Int, vararg formatArgs: Any?): String {
        return if (formatArgs.isEmpty()) {
            resources.getString(id, resources.getString(R.string.app_name))
        } else {
            try {
                resources.getString(id, *formatArgs, resources.getString(R.string.app_name))
            } catch (e: Exception) {
                Timber.e(e)
                resources.getString(id)
            }
        }
    }

    @RequiresApi(21)
    fun hasLocationPermission(): Boolean {
        // Fine location is always required. On API 29 and up, background location must also be
        // granted for a true result.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        } else if (Build.VERSION.SDK_INT >= 29) { // we don't need ACCESS_BACKGROUND_LOCATION on older Android versions
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
        }
        return true
    }

    /** Check whether this phone is currently connected to any wifi, data, vpn or eth network. */
    @Suppress("DEPRECATION")
    fun isOnline(): Boolean {
        // Below Android M it checks the legacy NetworkInfo type, and from M on it checks transport
        // capabilities. In both cases only cellular, Wi-Fi, VPN or Ethernet count, so another
        // transport such as Bluetooth gives false. It tests connection presence, not whether the
        // internet is actually reachable.
        val cm = getSystemService<ConnectivityManager>()!!
        val retval = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null) {
                if (!networkInfo.isConnected) {
                    false
                } else {
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_MOBILE,
                        ConnectivityManager.TYPE_WIFI,
                        ConnectivityManager.TYPE_VPN,
                        ConnectivityManager.TYPE_ETHERNET -> {
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
            } else {
                false
            }
        } else {
            val network = cm.activeNetwork
            if (network == null) {
                false
            } else {
                val capabilities = cm.getNetworkCapabilities(network)
                if (capabilities == null) {
                    false
                } else {
                    when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                        else -> false
                    }
                }
            }
        }
        return retval
    }

    /**
     * Unlike formatWallPrice, the real duration picks the plural form, so 3 with "week" yields the
     * plural word.
     */
    fun getDurationUnitText(duration: Int, durationUnit: String): String {
        return when (durationUnit) {
            "day" -> UtilsAndroid.resources.getQuantityString(R.plurals.day, duration)
            "week" -> UtilsAndroid.resources.getQuantityString(R.plurals.week, duration)
            "month" -> UtilsAndroid.resources.getQuantityString(R.plurals.month, duration)
            else -> durationUnit
        }
    }

    /**
     * Does nothing without a redirect extra. A null extra value makes putString act as a remove,
     * so getSavedRedirect then returns its default.
     */
    fun saveRedirectFromIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra("redirect")) {
            val redirect = intent.getStringExtra("redirect")
            val editor = Prefs.userPrefs.edit()
            editor.putString("redirect", redirect)
            editor.apply()

            // The job runs 15 minutes after the save; REPLACE means each new save cancels the
            // pending job and restarts that countdown.
            val request = OneTimeWorkRequest.Builder(DeletePushRedirectWorker::class.java)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(this)
                .enqueueUniqueWork("delete_push_redirect_tag", ExistingWorkPolicy.REPLACE, request)
        }
    }

    fun getSavedRedirect(): String {
        // Returns "no_push_session" when nothing is stored under the key.
        return Prefs.userPrefs.getString("redirect", "no_push_session")!!
    }

    /**
     * Each configured value v (in hundredths) gives d = v / 100 and the candidate ceil(price − d +
     * 1) + d − 1, the smallest price ending in d above price − 1. The lowest candidate wins. For
     * example, with values [0, 99] and price 3.992, d = 0.99 gives 4.99 and d = 0 gives 4.0, so
     * the result is 4.0. An empty list yields Double.MAX_VALUE.
     */
    fun applyCeilPrices(price: Double): Double {
        var newPrice = price
        if (modelConfig.ceil_prices) {
            newPrice = modelConfig.ceil_prices_values.map {
                val decimal = it / 100.0
                ceil(price - decimal + 1.0) + decimal - 1.0
            }.minOrNull() ?: Double.MAX_VALUE
        }
        return newPrice
    }

    suspend fun setupConfig() {
        try {
            // The stored key is read as spelled, and null on first run sends no change marker.
            val last = Prefs.sharedPrefs.getString("conig_lastchange", null)
            Timber.d("setupConfig6")
            val api = MyRetrofit.api
            // Sends the last change marker, device language, country code and device ID. A null
            // body skips all further work.
            val body = api.getConfig(
                last, Locale.getDefault().language,
                ApiLocations.getCountryCode(), uniqueDeviceId
            ).body()
            body?.let {
                val json = JSONObject(it)
                // A missing or false update flag leaves the stored config untouched. A body that
                // is not a JSON object throws JSONException, which this catch does not handle.
                val update = json.optBoolean("update")
                if (update) {
                    Config.saveConfig(it)
                    // Runs only after the new config is saved, so the version check sees the fresh
                    // values once modelConfig reflects them.
                    showNewVersionDialog(this)
                }
            }
        } catch (e: NoSuchMethodException) {
            // Lists the device's supported ABIs in the wrong_arch message, then rethrows the
            // exception wrapped in a RuntimeException after the toast.
            val msg = getString(R.string.wrong_arch, Build.SUPPORTED_ABIS.joinToString())
            app.core.toastSuspend(msg, Toast.LENGTH_LONG)
            throw RuntimeException(e)
        }
    }

}
