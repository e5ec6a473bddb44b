/*
 * Shows the page whose address arrives in the "url" argument inside a bottom sheet with a close
 * button. FullHeightSheetListener stretches the sheet when the dialog shows, and web view
 * scrolling is reported to ScrollPositionListener.
 */
package de.tallator.bibflirt.ui.settings

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.core.DebouncedClickListener
import app.profile.settings.FullHeightSheetListener
import app.profile.settings.ScrollPositionListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.tallator.bibflirt.R

class WebViewBottomSheet : BottomSheetDialogFragment(R.layout.web_view_bottom_sheet) {

    private val bindingDelegate = de.tallator.bibflirt.utils.FragmentViewBindingDelegate(this, WebViewBindingFunction)
    val binding by bindingDelegate

    var counter: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).also {
            // Registered in onCreateDialog so the listener is in place before the sheet first
            // appears.
            it.setOnShowListener(FullHeightSheetListener(this))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeBtn.setOnClickListener(DebouncedClickListener {
            dismiss()
        })
        // Paints an opaque white background behind the page.
        binding.webView.setBackgroundColor(Color.argb(255, 255, 255, 255))
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = false
        binding.webView.settings.setSupportZoom(false)
        binding.webView.settings.builtInZoomControls = false

        binding.webView.run {
            onScrollChangedCallback = ScrollPositionListener(this@WebViewBottomSheet)
        }

        // A missing url argument loads an empty string instead of failing.
        binding.webView.loadUrl(arguments?.getString("url") ?: "")
    }

    companion object
}
