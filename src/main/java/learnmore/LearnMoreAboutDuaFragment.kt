/*
 * Shows a web page in a WebView with a button that logs an analytics event and asks the view model
 * to authorize Dua. While the fragment is started it collects the view model's dua state, toggling
 * the button during loading and, on success, opening the returned deep link and leaving the
 * screen.
 */
package learnmore

import app.base.BaseFragment
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import api.Subscription
import app.analytics2.Analytics
import app.core.DebouncedClickListener
import app.ralroro.RalroRoViewModel
import app.ralroro.state.RalroRoState
import app.binding.FragmentLearnMoreAboutDuaBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.launch

class LearnMoreAboutDuaFragment : BaseFragment(R.layout.fragment_learn_more_about_dua) {

    private val binding by viewBinding(FragmentLearnMoreAboutDuaBinding::bind)

    private val viewModel by viewModels<RalroRoViewModel>()

    /**
     * Evaluated once when the fragment is constructed, so a later subscription change is not
     * reflected in logged events.
     */
    private val boostType = if (Subscription.isSubscribed()) "boost" else "freemium"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.letsGoBtn.setOnClickListener(DebouncedClickListener {
            Analytics.logEvent(
                requireContext(),
                "join_dua_app_initiated",
                "boost_type" to boostType,
                "join_dua_app_initiated_source" to "popup"
            )
            // The result is not returned here; it arrives through duaState, collected below.
            viewModel.authorizeDua()
        })

        lifecycleScope.launch {
            // Collection is suspended while the lifecycle is below STARTED, so the binding is not
            // touched and no activity is started while stopped.
            whenStarted {
                viewModel.duaState.collect { state ->
                    when (state) {
                        is RalroRoState.LoadingState -> binding.letsGoBtn.isEnabled = state.enabled
                        is RalroRoState.SuccessState -> {
                            // Open the returned deep link, then leave this screen
                            val uri = Uri.parse(state.data.deepLinkUrl)
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                            requireActivity().onBackPressed()
                        }
                    }
                }
            }
        }
        with(binding) {
            // Opaque white, so the area behind the page is white.
            val backgroundColor = Color.argb(255, 255, 255, 255)
            webView.setBackgroundColor(backgroundColor)
            webView.settings.apply {
                loadWithOverviewMode = true
                // With the wide viewport off, the page lays out at the WebView's width, and zoom
                // is disabled so it stays fixed.
                useWideViewPort = false
                setSupportZoom(false)
                builtInZoomControls = false
            }
            webView.loadUrl("https://www.app.example/migration-announcement/")
        }
    }
}
