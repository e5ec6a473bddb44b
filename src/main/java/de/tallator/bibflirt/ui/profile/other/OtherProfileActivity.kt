/*
 * Hosts OtherProfileFragment and records the visit as an analytics event. createIntent and
 * createIntentFromUri build the launch Intent. On first launch onCreate creates the fragment from
 * the intent extras, and after recreation it takes the fragment back from saved state. onCreate
 * also fills extrasBundle, which onDestroy sends as the other_profile event. onBackPressed
 * prepares the fragment's exit, then either restarts MainActivity in a new task or finishes the
 * task.
 */
package de.tallator.bibflirt.ui.profile.other

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.TransitionInflater
import android.widget.FrameLayout
import app.analytics2.Analytics
import app.base.BaseActivity
import app.binding.FramePairBinding
import app.core.finishTask
import app.core.isActiveFragment
import coil.memory.MemoryCache
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.main.MainActivity
import logging.AppLog
import androidx.core.view.ViewCompat

class OtherProfileActivity : BaseActivity() {
    companion object IntentFactory {
        const val NO_EXTRA = 0

        fun createIntent(
            context: Context,
            profileId: Int,
            from: String?,
            source: String?,
            memCacheKey: MemoryCache.Key?
        ) = Intent(
            context,
            OtherProfileActivity::class.java
        ).also {
            it.putExtra("profile_id", profileId)
            it.putExtra("from", from)
            it.putExtra("source", source)
            it.putExtra("memCacheKey", memCacheKey)
        }

        /**
         * @param uri  profile id preceded by a four-character prefix
         */
        fun createIntentFromUri(
            context: Context,
            uri: String, from:String?, source:String?, memCacheKey: MemoryCache.Key?
        ) = createIntent(context, uri.substring(4).toInt(), from, source, memCacheKey)
    }

    /**
     * The inflated root must be a FrameLayout or the cast throws; the same layout fills both
     * members of FramePairBinding.
     */
    private val binding by lazy {
        val view = layoutInflater.inflate(R.layout.activity_no_app_bar, null, false)
            ?: throw NullPointerException("rootView")
        val layout = view as FrameLayout
        FramePairBinding(layout, layout)
    }
    /**
     * Analytics parameters are gathered here over the activity's life and sent once in onDestroy;
     * being public, other classes can add keys such as Action first.
     */
    val extrasBundle by lazy { Bundle() }

    private var fromNotification = false
    private lateinit var fragment: OtherProfileFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(null)
        window.statusBarColor = 0
        intent.data?.let {
            // For a launch by URI, the last path segment replaces the profile_id extra as a
            // String, while createIntent writes it as an Int.
            intent.putExtra("profile_id", it.lastPathSegment)
        }
        fromNotification = intent.getBooleanExtra("is_from_notificaon", false)
        setContentView(binding.root)

        // On first creation the fragment gets all launch extras as its arguments. After recreation
        // it is looked up under the class-name key that onSaveInstanceState writes, and the !!
        // throws if nothing was stored there.
        if (savedInstanceState == null) {
            fragment = OtherProfileFragment()
            fragment.arguments = intent.extras
            fragment.show(supportFragmentManager, "OtherProfileFragment")
        } else {
            fragment = (supportFragmentManager.getFragment(
                savedInstanceState,
                OtherProfileFragment::class.java.name
            ) as OtherProfileFragment?)!!
        }

        val from = intent.extras?.getString("from")
        if (from != null) {
           // Bundle.getChar returns the zero character when photo_label is absent, so the label is
           // then a one-character string of that character.
           intent.extras!!.getChar("photo_label").toString().let {
                extrasBundle.putString("photo_label", it)
            }

            extrasBundle.putString("View", from)
        }
    }

    override fun onBackPressed() {
        // Only an initialized, still active fragment is marked as closing, has its inset listeners
        // detached and gets a fade-out return transition; an inflation failure is only logged.
        if (::fragment.isInitialized) {
            with(fragment) {
                if (isActiveFragment(this)) {
                    isClosing = true
                    binding.run {
                        ViewCompat.setOnApplyWindowInsetsListener(viewPager, null)
                        ViewCompat.setOnApplyWindowInsetsListener(tabLayout, null)
                        ViewCompat.setOnApplyWindowInsetsListener(toolbar, null)
                        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, null)
                        ViewCompat.setOnApplyWindowInsetsListener(header, null)
                    }
                    window.allowReturnTransitionOverlap = false
                    try {
                        window.returnTransition =
                            TransitionInflater.from(this@OtherProfileActivity)
                                .inflateTransition(R.transition.activity_fade_out)
                    } catch (t: Exception) {
                        AppLog.e(null, t)
                    }
                }
            }
        }

        // super.onBackPressed is not called. A notification launch restarts MainActivity with a
        // cleared task; otherwise the whole task is finished.
        if (fromNotification) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            finishTask()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val fm = supportFragmentManager
        if (fragment.isAdded) {
            fm.putFragment(outState, fragment.javaClass.name, fragment)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Action defaults to Back unless it was set earlier.
        if (!extrasBundle.containsKey("Action")) {
            extrasBundle.putString("Action", "Back")
        }
        Analytics.logEvent(this, "other_profile", extrasBundle)
        super.onDestroy()
    }
}
