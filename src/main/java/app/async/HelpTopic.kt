package app.async

import android.net.Uri
import androidx.browser.customtabs.CustomTabsSession
import androidx.fragment.app.FragmentActivity
import app.core.openCustomTab

/**
 * The help, legal and support pages the app links to; [open] shows one in a Custom Tab (through
 * the warmed-up [CustomTabsSession] when there is one).
 */
enum class HelpTopic(private val path: String) {
    Faq("faq"),
    SubmitRequest("requests/new"),
    SafetyTips("safety-tips"),
    Terms("terms"),
    Privacy("privacy"),
    Imprint("imprint"),
    JoinSpottedTerms("join/terms"),
    JoinSpottedPrivacyPolicy("join/privacy");

    /** The page's address (host overridable with the system property bibflirt.help.url). */
    val url: Uri
        get() = Uri.parse((System.getProperty("bibflirt.help.url") ?: "https://help.app.example").trimEnd('/') + "/" + path)

    /** Opens the page in a Custom Tab. */
    fun open(activity: FragmentActivity, session: CustomTabsSession?) = url.openCustomTab(activity, session)
}
