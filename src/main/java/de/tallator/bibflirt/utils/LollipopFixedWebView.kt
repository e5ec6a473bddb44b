/*
 * A WebView that, below API 23, is built from a context created with an empty Configuration
 * instead of the one passed in. On those same versions it also installs a LollipopWebViewClient.
 */
package de.tallator.bibflirt.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

import util.LollipopWebViewClient

class LollipopFixedWebView(context: Context, attributeSet: AttributeSet?) : WebView(
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> context.createConfigurationContext(Configuration())
            else -> context
        }, attributeSet, 0, 0) {
    init {
        // 23 is the value of VERSION_CODES.M, so this applies to exactly the versions that got the
        // substituted context.
        if (Build.VERSION.SDK_INT < 23) {
            webViewClient = LollipopWebViewClient()
        }
    }
}
