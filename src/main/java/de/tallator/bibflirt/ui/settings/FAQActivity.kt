/*
 * Builds the FAQ screen: a tappable build-info line that copies its own text, a title, a toolbar
 * whose navigation button finishes the activity, and a white WebView that shows the help site's
 * FAQ page. The page load runs in a coroutine on the activity's lifecycle scope with the UI
 * dispatcher, so it is cancelled if the activity is destroyed before it starts.
 */
package de.tallator.bibflirt.ui.settings

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import app.shared.core.coroutines.UI
import app.shared.core.utils.copyToClipboard
import app.shared.core.utils.onClick
import app.shared.core.utils.toast

import de.tallator.bibflirt.R
import app.async.HelpTopic
import app.base.BaseActivity

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.launch

class FAQActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        // Clearing the window background leaves only the layout's own backgrounds to be drawn.
        window.setBackgroundDrawable(null)
        
        findViewById<TextView>(R.id.debugText).text =
            String.format("Spotted v%s %s %s %s", 9529, "prod", "release", "d7b53ab56")

        findViewById<TextView>(R.id.debugText).onClick {
            // The confirmation toast appears only when copyToClipboard reports success.
            if (this@FAQActivity.copyToClipboard((it as TextView).text)) {
                this@FAQActivity.toast(R.string.misc_copied)
            }
        }

        findViewById<TextView>(R.id.titleTv).setText(R.string.activity_faq_label)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.argb(255, 255, 255, 255))

        lifecycleScope.launch(UI) {
            // The loading string is passed to the loader along with the page type.
            // The FAQ page comes from the help site (HelpTopic.Faq), as everywhere else in the app.
            findViewById<WebView>(R.id.webView).loadUrl(HelpTopic.Faq.url.toString())
        }
    }


}
