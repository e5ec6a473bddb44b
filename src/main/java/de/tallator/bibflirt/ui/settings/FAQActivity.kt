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
import de.tallator.bibflirt.async.InfoPageLoader
import de.tallator.bibflirt.async.Type
import de.tallator.bibflirt.ui.base.BaseActivity

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.launch

/**
 * Shows the FAQ page, loaded as HTML into the web view, plus a debug line that can be copied with
 * a tap.
 */
class FAQActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        // Clearing the window background means only the layout draws behind the content.
        window.setBackgroundDrawable(null)
        
        findViewById<TextView>(R.id.debugText).text =
            String.format("Spotted v%s %s %s %s", 9529, "prod", "release", "d7b53ab56")

        findViewById<TextView>(R.id.debugText).onClick {
            // The toast appears only when copyToClipboard reports success.
            if (this@FAQActivity.copyToClipboard((it as TextView).text)) {
                this@FAQActivity.toast(R.string.misc_copied)
            }
        }

        findViewById<TextView>(R.id.titleTv).setText(R.string.activity_faq_label)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { goBack() }

        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.argb(255, 255, 255, 255))

        // The loader runs on the UI dispatcher inside lifecycleScope, so it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(UI) {
            // The loading string is passed to the loader along with the page type.
            InfoPageLoader.instance.start(this@FAQActivity, Type.Faq, getString(R.string.misc_loading)) { html ->
                findViewById<WebView>(R.id.webView).loadData(html, "text/html", "UTF-8")
            }
        }
    }


}
