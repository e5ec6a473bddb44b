/*
 * Binds an already inflated bottom-sheet view by finding its close button and web view, returning
 * a WebViewBottomSheetBinding; WebViewBottomSheet hands it to its fragment binding delegate.
 */
package de.tallator.bibflirt.ui.settings

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.WebViewBottomSheetBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.ObservableWebView
import androidx.viewbinding.ViewBindings

object WebViewBindingFunction : (View) -> WebViewBottomSheetBinding {
    override fun invoke(view: View): WebViewBottomSheetBinding {
        // Id of the first required view that is missing, reported in the exception
        var missingId = R.id.close_btn
        val closeBtn = ViewBindings.findChildViewById<View>(view, R.id.close_btn) as ImageView?
        if (closeBtn != null) {
            missingId = R.id.webView
            val webView = ViewBindings.findChildViewById<View>(view, R.id.webView) as ObservableWebView?
            if (webView != null) {
                // The root must be a ConstraintLayout, or this cast throws.
                return WebViewBottomSheetBinding(view as ConstraintLayout, closeBtn, webView)
            }
        }
        // missingId names the lookup that failed: the close button if neither view was found, or
        // the web view if only the button exists.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
