/*
 * Runs the login screen. On create it checks that app storage initialised and that Google Play
 * services are usable, wires the Facebook login callback, and either forwards a user with a stored
 * token and a profile id or adds the login fragment. Token progress arrives through callback,
 * which shows and dismisses loadingDialog around the request; setupConfig then loads the server
 * config and calls fetchProfileData, which loads the profile, records first-login state and hands
 * off to navigateNext. The config field must be assigned before fetchProfileData, navigateNext or
 * onLoginRequested read it.
 */
package de.tallator.bibflirt.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import branch.BranchHelper
import api.AccessTokenManager
import api.Locations
import api.getAppPrefs
import api.getUserPrefs
import app.event.FinishLoginEvent
import app.async.ExceptionHandlers
import app.async.SendLocationsTask
import app.login.LoginActivityCancelListener
import app.login.coroutines.FacebookLoginCallback2
import app.login.coroutines.sendFirstLoginEvents
import app.login.coroutines.fetchPaymentInfo
import app.login.LoginActivityBase
import app.login.coroutines.LoginInsetsListener
import app.api.AuthErrorKind
import app.api.TokenListener
import app.core.PriceFormatter
import app.core.AppScope
import app.core.ConfigManager
import app.core.CrashlyticsLogger
import app.core.ToastFactory
import app.core.UserProfileStore
import app.core.dismissSafely
import app.core.postToContentView
import app.core.requestNotificationPermission
import app.core.showToast
import com.facebook.applinks.AppLinkData
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.ActivityLoginBinding
import app.binding.ProgressDialogBinding
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.message
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.PrivacyPolicyUpdateActivity
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Locale
import java.util.regex.Pattern

class LoginActivity : LoginActivityBase(), LoginFragment.FragmentLoginMainEventListener {

  companion object {
    /**
     * Loads the config, then the profile, for an activity whose token request succeeded. The first
     * argument to getConfigString is passed as null. Because fetchProfileData runs inside this
     * try, an exception it lets escape also ends here: it is logged, the loading dialog is
     * dismissed and the message is shown as a toast on the main thread.
     */
    suspend fun setupConfig(activity: LoginActivity) {
      Timber.d("setupConfig4")
      try {
        val api = MyRetrofit.getApi()
        val language = Locale.getDefault().language
        val countryCode = Locations.getCountryCode()
        val deviceId = PriceFormatter.getDeviceId()
        val configString = api.getConfigString(null, language, countryCode, deviceId)

        // optBoolean yields false when "update" is missing, so the config is saved only when the
        // server sets it; the profile is fetched either way.
        val jsonObject = JSONObject(configString)
        val updateConfiguration = jsonObject.optBoolean("update")
        if (updateConfiguration) {
          ConfigManager.saveConfig(configString)
        }
        activity.fetchProfileData()

      } catch (t: Exception) {
        // Log the error and dismiss the loading dialog
        Timber.e(t)
        dismissSafely(activity.loadingDialog)
        val message = t.message
        withContext(Dispatchers.Main.immediate) {
          showToast(message)
        }
      }
    }
  }

  /**
   * Stays null until init runs; onActivityResult dereferences it with !! for every request code
   * except 1001.
   */
  var callbackManager: CallbackManagerImpl? = null
  lateinit var profile: ModelProfile
  lateinit var config: ModelConfig
  var loadingDialog: AlertDialog? = null
  /**
   * Defaults to false and is only set by fetchProfileData, so the navigateNext call in onCreate
   * passes false unless a profile fetch ran earlier on this instance.
   */
  var firstLogin: Boolean = false
  var loginFragment: LoginFragment? = null

  /**
   * Sends the last known location in the background and requests the profile at those coordinates,
   * or with null coordinates when no location is known. On success it stores the profile and
   * routes onward; on any exception it shows the message as a toast. The loading dialog is
   * dismissed on both paths.
   */
  suspend fun fetchProfileData() {
    var latitude: Double? = null
    var longitude: Double? = null
    val location = Locations.getLastLocation()
    if (location != null) {
      Timber.d("job SendLocationsTask.execute0")
      Timber.d("job SendLocationsTask.execute1")
      // Launched in the app-wide scope rather than lifecycleScope, so the upload is not cancelled
      // when this activity is destroyed.
      AppScope.scope.launch(Dispatchers.IO) {
        SendLocationsTask.sendLocations()
      }
      latitude = location.latitude
      longitude = location.longitude
    }
    Timber.d("after_registration debug 1")
    dismissSafely(loadingDialog)

    val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val x = ProgressDialogBinding.inflate(inflater)
    x.messageText.visibility = View.VISIBLE
    x.messageText.text = resources.getText(R.string.misc_loading)
    val builder = MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog)
    val v: ConstraintLayout = x.root as ConstraintLayout
    loadingDialog = builder.setView(v).setCancelable(false).create()

    try {
      val profile = MyRetrofit.api.getProfileAt(latitude, longitude)
      Timber.d("after_registration debug 2")
      val preferences = getAppPrefs()
      // A missing key reads as true, so the first successful fetch on a fresh install counts as
      // the first login. The same edit block then writes false.
      firstLogin = preferences.getBoolean("first_login", true)
      if (firstLogin) {
        Timber.d("after_registration debug 3")
        preferences.edit {
          putBoolean("first_login", false)
          // Needs config to be assigned; otherwise the lateinit access throws and the catch below
          // handles it. The flag is set only when a payment screen strategy named
          // "after_registration" exists.
          if (config.payment_screen_strategies.firstOrNull { it.name == "after_registration" } != null) {
            Timber.d("after_registration debug 4")
            putBoolean("payment_after_registration", true)
          }
        }
        BranchHelper.getInstance(applicationContext).trackFirstLogin()
        Analytics.logEvent(this, "first_login", null)
        Analytics.logEvent(this, "sign_up", null)
        lifecycleScope.launch {
          sendFirstLoginEvents(this@LoginActivity)
        }
      }
      UserProfileStore.saveProfile(profile)
      Analytics.setUserId(profile.id.toString())
      Analytics.logEventWithParams(this, "user", "id" to profile.id)
      DiscoveryPrefsStore.updateInterest(profile)
      // Only the confirmed flag comes from the profile fetched here. navigateNext reads its
      // picture and terms checks from the profile field.
      navigateNext(profile.confirmed, firstLogin)
    } catch (e: Exception) {
      Timber.e(e)
      withContext(Dispatchers.Main.immediate) {
        showToast(e.message)
      }
    }
    dismissSafely(loadingDialog)
  }

  /**
   * Picks the next screen, and the branch order sets the priority. Example: on a first login with
   * use_gps_screen 'b' and no location permission, ActivateGpsActivity wins even when
   * showmissingdata is false. When showmissingdata is false and the GPS case does not apply,
   * MissingDataActivity starts without the extras or task flags below and this activity stays.
   */
  fun navigateNext(showmissingdata: Boolean, firstLogin: Boolean) {
    getUserPrefs().edit {
      putBoolean("tracking_first_login", true)
    }

    val intent = if (charArrayOf('a', 'b').contains(config.split_group.use_gps_screen) && firstLogin && !PriceFormatter.instance.hasLocationPermissions()) {
      Intent(this, ActivateGpsActivity::class.java).apply {
        putExtra("login_flow", true)
      }
    } else if (!showmissingdata) {
      val intent = Intent(this, MissingDataActivity::class.java)
      intent.putExtra("fromregistration", true)
      startActivity(intent)
      return
    } else if (!profile.hasProfilePicture()) {
      Intent(this, AddPictureActivity::class.java)
    } else if (!profile.areTermsAndConditionsAccepted) {
      PrivacyPolicyUpdateActivity.createIntent(this)
    } else if (config.start_screen == "dejavu") {
      Intent(this, MainActivity::class.java)
    } else {
      Intent(this, MainActivity::class.java)
    }

    intent.putExtra("branch_io_login", true)

    // True only when the current intent's "redirect" extra equals "migrationAnnouncer". Missing
    // extras or a missing key fall back to "" and give false.
    intent.putExtra("migrationAnnouncer", (this.intent.extras?.getString("redirect") ?: "") == "migrationAnnouncer")

    // Clears the existing task, so this login screen is removed from the back stack along with
    // everything else.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
  }

  /**
   * Asks the Facebook login manager for the read permissions listed in config. The result comes
   * back through onActivityResult to callbackManager.
   */
  override fun onLoginRequested() {
    val permissionlist = PermissionUtils.parsePermissions(config)
    LoginManager.getInstance().logInWithReadPermissions(this, permissionlist)
  }

  /**
   * Must run before any Facebook result arrives, since onActivityResult uses callbackManager with
   * !!. It also sets the content view from the lazily inflated binding.
   */
  fun init() {
    callbackManager = CallbackManagerImpl()
    LoginManager.getInstance().registerCallback(callbackManager!!, FacebookLoginCallback2(this))
    setContentView(binding.root)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 1001 is the request code given to the Play services error dialog in onCreate. Cancelling
    // that dialog ends the activity, while other result codes for it fall through with no action.
    if (requestCode == 1001) {
      if (resultCode == Activity.RESULT_CANCELED) {
        val message = "Google Play Services must be installed."
        ToastFactory.makeToast(Toast.LENGTH_SHORT, message).show()
        finish()
      }
    } else {
      callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    // The splash screen must be installed before super.onCreate.
    installSplashScreen()

    super.onCreate(savedInstanceState)

    // Exits before the EventBus registration and the login setup when app storage failed to
    // initialise. The toast names the last ABI the device supports.
    if ((application as ApplicationMain).realmInitFailed) {
      val message = resources.getString(R.string.wrong_arch, android.os.Build.SUPPORTED_ABIS.last())
      ToastFactory.makeToast(Toast.LENGTH_LONG, message).show()
      finish()
      return
    }

    EventBus.getDefault().register(this)
    CrashlyticsLogger.setKey("activity", "LoginActivity")

    // The key is written once, so the landing and onboarding events are logged only on the first
    // launch that reaches this point.
    if (!getAppPrefs().contains("onboarding_first_sent")) {
      getAppPrefs().edit { putInt("onboarding_first_sent", 1) }

      Analytics.logEvent(this, "landing_page", null)
      Analytics.logEvent(this, "onboarding_first", null)
    }

    val apiAvailability = GoogleApiAvailability.getInstance()
    val googlePlayServicesAvailable = apiAvailability.isGooglePlayServicesAvailable(this)
    if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(googlePlayServicesAvailable)) {
        GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayServicesAvailable, 1001)?.apply {
          setCanceledOnTouchOutside(false)
          setOnCancelListener(LoginActivityCancelListener(this@LoginActivity))
          show()
        }
      } else {
        ToastFactory.makeToast(Toast.LENGTH_LONG, "This device is not supported. Google Play Services are not available.").show()
        finish()
      }
    }

    init()

    val appLinkData = AppLinkData.createFromActivity(this)

    if (appLinkData != null) {
      val targetUrl = appLinkData.argumentBundle?.getString("target_url")
      if (targetUrl != null) {
        Timber.d("Target URL: %s", targetUrl)
      }
    }

    // A token that exists, whether expired or valid, together with a profile id skips the login
    // fragment and goes straight to navigateNext.
    val status = AccessTokenManager.loadAccessToken().state
    if (status == AccessTokenManager.TokenState.NONEXISTENT) {
      val sb = StringBuilder()
      when (status) {
        AccessTokenManager.TokenState.NONEXISTENT -> sb.append("NONEXISTENT")
        AccessTokenManager.TokenState.EXPIRED -> sb.append("STATE_EXPIRED")
        AccessTokenManager.TokenState.VALID -> sb.append("STATE_VALID")
      }
      if (!getAppPrefs().getBoolean("LOGGEDINUSER", false)) {
        sb.append(" Not logged in")
      }
      Timber.i(sb.toString())
    } else if (!profile.hasId()) {
      Timber.i("LoginActivity:Profile is null")
    } else {
      run {
        val uid = profile.id
        Analytics.logEventWithParams(this, "user", "id" to uid)
      }
      navigateNext(profile.confirmed, firstLogin)
    }

    // The fragment is added only on a fresh start; after recreation the fragment manager restores
    // it, and loginFragment stays null on the new instance.
    if (savedInstanceState == null) {
      val f = LoginFragment()
      loginFragment = f

      supportFragmentManager.commit {
        add(R.id.fragmentContainer, f, null)
      }
    }

    // Draws edge to edge with light bar icons; LoginInsetsListener applies the system insets to
    // the root view instead.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val insets = WindowInsetsControllerCompat(window, window.decorView)
    insets.isAppearanceLightStatusBars = false
    insets.isAppearanceLightNavigationBars = false

    ViewCompat.setOnApplyWindowInsetsListener(
      binding.root,
      LoginInsetsListener(this)
    )

    postToContentView()
    requestNotificationPermission()
  }

  override fun onDestroy() {
    // Pairs with the register call in onCreate so the bus drops its reference to this activity.
    EventBus.getDefault().unregister(this)
    super.onDestroy()
  }

  @Suppress("UNUSED")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onFinishLoginEvent(event: FinishLoginEvent) {
    finish()
  }

  override fun onNewIntent(intent: Intent) {
    // Stores the new intent, so a later navigateNext reads its "redirect" extra rather than the
    // launch intent's.
    setIntent(intent)
    super.onNewIntent(intent)
  }

  override fun onStop() {
    // Dismisses the loading dialog so it is not left attached to an activity that is no longer
    // visible.
    dismissSafely(loadingDialog)
    super.onStop()
  }

  /**
   * Receives token request progress. onStart shows a non-cancelable loading dialog and onError
   * dismisses it; on success, the work started in onToken goes on to dismiss it.
   */
  val callback = object : TokenListener {
    override fun onStart() {
      val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
      val x = ProgressDialogBinding.inflate(inflater)

      x.messageText.text = resources.getText(R.string.misc_loading)
      x.messageText.visibility = View.VISIBLE

      val builder = MaterialAlertDialogBuilder(this@LoginActivity, R.style.MaterialAlertDialog)
      val v: ConstraintLayout = x.root as ConstraintLayout
      loadingDialog = builder.setView(v).setCancelable(false).create()
      loadingDialog?.show()
    }

    override fun onToken(result: ModelAccessToken) {
      Analytics.logEvent(this@LoginActivity, "facebook_valid", null)
      Timber.d("fblogin: actokensuccess")
      // Credits first (they mark the user logged in), then setupConfig, which handles its own
      // errors. Anything else escaping is ignored by this handler.
      lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
        fetchPaymentInfo(this@LoginActivity)
      }
    }

    override fun onError(error: AuthErrorKind, failure: ModelAccessTokenError?) {
      dismissSafely(loadingDialog)
      // A wrong username gets a toast. The failure message, when message() yields one, is also
      // logged and shown in a warning dialog, so both can appear for one error.
      if (error == AuthErrorKind.WRONGUSERNAME) {
        val msg = resources.getText(R.string.activity_login_invalid).toString()
        ToastFactory.makeToast(Toast.LENGTH_LONG, msg).show()
      }
      failure.message()?.let { errorMessage ->
        Analytics.logEventWithParams(this@LoginActivity, "facebook_invalid", "message" to errorMessage)
        val dialog = GeneralDialogFragment.Builder(this@LoginActivity).apply {
          iconRes = R.drawable.ic_warning_32dp
          text = errorMessage
        }.build()

        dialog.show(supportFragmentManager, null)
      }
    }

    override fun onFinish() {
    }
  }

  object PermissionUtils {
    /**
     * Chooses the permission list by strategy: "A" and "B" share one list, "C" uses the
     * alternative list, and any other value throws IllegalStateException. All whitespace is
     * removed before splitting on commas. For example, " email, public_profile " becomes ["email",
     * "public_profile"], and an empty string becomes a list with one empty entry.
     */
    fun parsePermissions(config: ModelConfig): List<String> {
      val permissions = when (config.fb_app.permissionStrategy) {
        "A", "B" -> config.fb_app.permissions
        "C" -> config.fb_app.permissions_alternative
        else -> throw IllegalStateException()
      }
      return Pattern.compile("\\s").matcher(permissions).replaceAll("").split(',')
    }
  }

  /**
   * Inflated on first access, which is the setContentView in init; the later inset setup uses the
   * same instance. NONE skips locking, since the binding is only touched on the main thread.
   */
  private val binding: ActivityLoginBinding by lazy(LazyThreadSafetyMode.NONE) {
    ActivityLoginBinding.inflate(layoutInflater)
  }

}
