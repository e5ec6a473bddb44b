/*
 * Header view for the custom swipe-refresh layout. It inflates an image-and-text binding that
 * fills the header. The layout calls onStateChanged with the new and previous states, and the view
 * swaps the icon, its rotation, a looping frame animation and the label. Most updates run only
 * when the state code differs from the previous one. State 0 can still turn the arrow back on
 * repeated calls, and state 2 resets the view animation and rotation on every call.
 */
package app.ui.refresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout
import app.binding.ImageTextBinding

class RefreshHeaderView(parent: ViewGroup) : LinearLayout(parent.context), CustomSwipeRefreshLayout.RefreshStateListener {

    /**
     * Assigned by setupLayout during init, so it is set before any state callback.
     */
    lateinit var binding: ImageTextBinding

    init {
        setupLayout(parent)
    }

    private fun setupLayout(parent: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false, so the root is added by hand below with full-size layout params.
        binding = ImageTextBinding.inflate(inflater, parent, false)
        addView(binding.root, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Child content is aligned to the bottom edge of this LinearLayout.
        gravity = Gravity.BOTTOM
    }

    override fun onStateChanged(currentState: CustomSwipeRefreshLayout.RefreshState, lastState: CustomSwipeRefreshLayout.RefreshState) {
        val currentStateId = currentState.code
        val previousStateId = lastState.code

        // 0: pulling, 1: release to refresh, 2: loading, 3: stop the animation
        if (currentStateId == 0) {
            // This check runs on every pulling call, not only when the state is entered, so an
            // arrow flipped in state 1 turns back to 0 degrees.
            if (binding.image.rotation == 180f) binding.image.animate().rotation(0f).setDuration(300L)

            if (currentStateId != previousStateId) {
                binding.image.clearAnimation()
                binding.image.background = null
                binding.image.setImageResource(R.drawable.pulltorefresh_pull)
                binding.text.setText(R.string.stream_refresh_pull)
            }
        } else if (currentStateId == 1) {
            if (currentStateId != previousStateId) {
                binding.image.visibility = VISIBLE
                if (binding.image.rotation == 0f) binding.image.animate().rotation(180f).setDuration(300L)
                binding.text.setText(R.string.stream_refresh_release)
            }
        } else if (currentStateId == 2) {
            binding.image.clearAnimation()
            binding.image.rotation = 0f

            if (currentStateId != previousStateId) {
                binding.image.setImageDrawable(null)
                binding.image.setBackgroundResource(R.drawable.anim_refresh)
                (binding.image.background as AnimationDrawable).apply {
                    isOneShot = false
                    start()
                }
                binding.text.setText(R.string.stream_refresh_loading)
            }
        } else if (currentStateId == 3) {
            if (currentStateId != previousStateId) {
                // View animations are cleared and the loading frames stop; the loading background
                // stays until state 0 replaces it.
                binding.image.clearAnimation()
                (binding.image.background as? AnimationDrawable)?.stop()
            }
        }
    }
}
