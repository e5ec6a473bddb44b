/*
 * Screen for accepting an updated privacy policy, with links to the policy and the terms that open
 * through a Custom Tabs session. Pressing OK calls authorize on the view model, and the loading
 * flow drives what happens next. When it emits true, the screen may pick a next screen in login
 * flow, then finishes and starts the location tracker. When it emits false, the OK button is
 * re-enabled. The Custom Tabs service is bound in onStart and unbound in onStop, and it fills a
 * session shared through the companion object.
 */
package de.tallator.bibflirt.ui.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.base.BaseActivity
import androidx.core.view.WindowCompat as WindowUtils
import androidx.core.content.ContextCompat
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import coroutine.runInLifecycle
import databinding.PrivacyPolicyUpdateActivityBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.tracking.LocationTracker
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.login.MissingDataActivity
import app.async.HelpTopic
import kotlinx.coroutines.launch
import logging.AppLog as Log
import app.main.background.ProfileViewModel
import app.core.DebouncedClickListener2

class PrivacyPolicyUpdateActivity : BaseActivity() {

    /**
     * Only createIntent sets this extra to true. When it is false, a true loading value just
     * finishes the screen without navigating.
     */
    private val isLoginFlow by lazy { intent.getBooleanExtra("login_flow", false) }

    // Inflates the layout and binds the required views, failing with the name of the first missing one
    private val binding: PrivacyPolicyUpdateActivityBinding by lazy {
        val view = layoutInflater.inflate(R.layout.privacy_policy_update_activity, null, false)
        // missingId advances before each lookup, so the exception names the first view not found.
        // For example, if okBtn exists but privacy_policy_tv does not, the message names
        // privacy_policy_tv.
        var missingId = R.id.okBtn
        val okBtn = ViewBindings.findChildViewById<Button>(view, R.id.okBtn)
        if (okBtn != null) {
            missingId = R.id.privacy_policy_tv
            val privacyPolicyTv = ViewBindings.findChildViewById<TextView>(view, R.id.privacy_policy_tv)
            if (privacyPolicyTv != null) {
                missingId = R.id.terms_tv
                val termsTv = ViewBindings.findChildViewById<TextView>(view, R.id.terms_tv)
                if (termsTv != null) {
                    missingId = R.id.textView7
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.textView7) != null) {
                        missingId = R.id.textView8
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.textView8) != null) {
                            missingId = R.id.textView9
                            if (ViewBindings.findChildViewById<TextView>(view, R.id.textView9) != null) {
                                // textView7 to textView9 are required to exist but are not kept in
                                // the binding. The root is cast to ScrollView, so the layout root
                                // must be one.
                                return@lazy PrivacyPolicyUpdateActivityBinding(view as ScrollView, okBtn, privacyPolicyTv, termsTv)
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    private val viewModel: ProfileViewModel by viewModels { SavedStateViewModelFactory(application, this) }

    companion object {
        /**
         * This is shared by all instances and stays null until the service connects, so early
         * clicks pass a null session to the help topic.
         */
        var customTabsSession: CustomTabsSession? = null

        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // The client is asked to warm up, and a session is created without a callback.
                client.warmup(0L)
                customTabsSession = client.newSession(null)
            }

            // Disconnecting does nothing, so customTabsSession keeps its last value.
            override fun onServiceDisconnected(name: ComponentName?) {}
        }

        fun createIntent(context: Context) = Intent(context, PrivacyPolicyUpdateActivity::class.java).putExtra("login_flow", true)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // First access to the lazy binding happens here, so any missing-view exception is thrown
        // during onCreate.
        setContentView(binding.root)
        // Content is laid out edge to edge behind the system bars, with a transparent status bar.
        WindowUtils.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)

        binding.privacyPolicyTv.apply {
            setOnClickListener(
                DebouncedClickListener2 {
                    HelpTopic.JoinSpottedPrivacyPolicy.open(this@PrivacyPolicyUpdateActivity, customTabsSession)
                },
            )
        }

        binding.termsTv.apply {
            setOnClickListener(
                DebouncedClickListener2 {
                    HelpTopic.JoinSpottedTerms.open(this@PrivacyPolicyUpdateActivity, customTabsSession)
                },
            )
        }

        binding.okBtn.setOnClickListener {
            // The result of authorize is not handled here; it arrives through the loading flow
            // collected below.
            viewModel.authorize(null)
        }

        lifecycleScope.launch {
            runInLifecycle(this@PrivacyPolicyUpdateActivity) {
                viewModel.loading.collect { isLoading: Boolean ->
                    if (isLoading) {
                        if (isLoginFlow) {
                            // The checks run in order and the first match wins. For example, an
                            // unconfirmed profile without a picture goes to MissingDataActivity,
                            // not AddPictureActivity.
                            when {
                                // check if user needs to confirm login
                                !profile.confirmed -> {
                                    Log.i("startNextActivity MissingDataActivity")
                                    val intent = Intent(this@PrivacyPolicyUpdateActivity, MissingDataActivity::class.java)
                                    intent.putExtra("fromregistration",true)
                                    // NEW_TASK together with CLEAR_TASK drops the existing task,
                                    // so back does not return to this screen.
                                    intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                }
                                // check if Profile picture is set
                                !profile.hasProfilePicture() -> {
                                    Log.i("startNextActivity AddPictureActivity")
                                    val intent = Intent(this@PrivacyPolicyUpdateActivity, AddPictureActivity::class.java)
                                    intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                }
                                else -> {
                                    Log.i("startNextActivity AppManager.getStartIntent")
                                    if(config.start_screen.equals("dejavu")) {
                                        val intent = Intent(this@PrivacyPolicyUpdateActivity, MainActivity::class.java)
                                        intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(intent)
                                    } else {
                                        val intent = Intent(this@PrivacyPolicyUpdateActivity, MainActivity::class.java)
                                        intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(intent)
                                    }
                                }
                            }
                        }
                        // This runs whether or not login flow is set. The screen closes first, and
                        // the location tracker service is then fetched or started.
                        finish()
                        LocationTracker.ServiceManager.getOrStart()
                    } else {
                        // On a false loading value, the OK button gets its gradient background
                        // back and accepts taps again.
                        binding.okBtn.setBackgroundResource(R.drawable.gradient_button_bg)
                        binding.okBtn.isEnabled = true
                    }
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // The bind targets the Chrome package each time the screen starts, and uses the shared
        // companion connection.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", connection)
    }

    override fun onStop() {
        super.onStop()
        try {
            unbindService(connection)
        } catch (e: IllegalArgumentException) {
            // Chrome is not installed, so the service was never bound.
        }

    }
}
