/*
 * Forwards every WebView scroll change to an optional listener after the base class handles it,
 * passing only the new vertical offset.
 */
package de.tallator.bibflirt.utils

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView that exposes scroll-position listener.
 */
class ObservableWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * While null, scroll changes are not reported.
     */
    var onScrollChangedCallback: ScrollListener? = null
    override fun onScrollChanged(l: Int, top: Int, oldl: Int, oldTop: Int) {
        super.onScrollChanged(l, top, oldl, oldTop)
        onScrollChangedCallback?.onScrolled(top)
    }

    interface ScrollListener {
        fun onScrolled(top: Int)
    }
}
