package app.core

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import de.tallator.bibflirt.models.ModelConfig

/**
 * The app helper under the name its callers use: the application context with the redirect
 * table, app-name strings, permission check, screen size and device id of [PriceFormatter] (the
 * same helper under another name), which it hands on to. Reached statically (AppHelper.x) or
 * through [instance].
 */
class AppHelper private constructor(private val helper: PriceFormatter) : ContextWrapper(helper) {

    fun getAppString(resId: Int, vararg formatArgs: Any?): String = helper.getAppString(resId, *formatArgs)

    fun hasLocationPermissions(): Boolean = helper.hasLocationPermissions()

    fun getIntentForRedirect(redirect: String): Intent = helper.getIntentForRedirect(redirect)

    fun isNetworkConnected(): Boolean = helper.isNetworkConnected()

    @get:JvmName("deviceIdValue")
    val deviceId: String get() = PriceFormatter.getDeviceId()

    @get:JvmName("screenHeightValue")
    val screenHeight: Int get() = PriceFormatter.getScreenHeight()

    @get:JvmName("screenWidthValue")
    val screenWidth: Int get() = PriceFormatter.getScreenWidth()

    /** Takes a config fresh from the backend: prompts for a new version when it names one. */
    fun updateConfig(config: ModelConfig) = PriceFormatter.checkLatestVersion(helper, config)

    companion object {
        @JvmField
        val instance: AppHelper = AppHelper(PriceFormatter.instance)

        private val shared: AppHelper get() = instance

        fun getInstance(): AppHelper = shared

        @get:JvmName("staticContextValue")
        val staticContext: Context? get() = AppContextHolder.internalCtx

        @get:JvmName("contextValue")
        val context: Context get() = AppContextHolder.internalCtx

        fun getAppString(resId: Int, vararg formatArgs: Any?): String = shared.getAppString(resId, *formatArgs)

        fun hasLocationPermissions(): Boolean = shared.hasLocationPermissions()

        fun getIntentForRedirect(redirect: String): Intent = shared.getIntentForRedirect(redirect)

        fun isNetworkConnected(): Boolean = shared.isNetworkConnected()

        @get:JvmName("networkConnected")
        val isNetworkConnected: Boolean get() = shared.isNetworkConnected()

        fun getDeviceId(): String = PriceFormatter.getDeviceId()

        @get:JvmName("deviceIdValue")
        val deviceId: String get() = PriceFormatter.getDeviceId()

        @JvmStatic
        fun getScreenHeight(): Int = PriceFormatter.getScreenHeight()

        @JvmStatic
        fun getScreenWidth(): Int = PriceFormatter.getScreenWidth()

        @get:JvmName("screenHeightValue")
        val screenHeight: Int get() = PriceFormatter.getScreenHeight()

        @get:JvmName("screenWidthValue")
        val screenWidth: Int get() = PriceFormatter.getScreenWidth()

        /** The redirect stored with the current push session ("no_push_session" when none). */
        fun getRedirect(): String = PriceFormatter.instance.getPendingRedirect()

        @get:JvmName("pendingRedirectValue")
        val pendingRedirect: String get() = PriceFormatter.instance.getPendingRedirect()

        fun formatEndPrice(config: ModelConfig, price: Long, discountFactor: Double, currencyCode: String?): String =
            PriceFormatter.formatEndPrice(config, price, discountFactor, currencyCode)
    }
}
