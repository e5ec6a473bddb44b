/*
 * Records each WebView scroll offset in fragment.counter, which SheetStateCallback checks during
 * drags.
 */
package app.profile.settings

import de.tallator.bibflirt.ui.settings.WebViewBottomSheet
import de.tallator.bibflirt.utils.ObservableWebView

class ScrollPositionListener(val fragment: WebViewBottomSheet) : ObservableWebView.ScrollListener {
    override fun onScrolled(x: Int) {
        fragment.counter = x
    }
}
