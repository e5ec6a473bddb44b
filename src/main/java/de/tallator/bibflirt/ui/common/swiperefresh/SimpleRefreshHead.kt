/*
 * A refresh header built in code from a parent ViewGroup. That parent supplies the context and the
 * inflation parent, and the inflated content fills this bottom-aligned LinearLayout.
 * onStateChanged maps the integer state codes to the arrow's image, rotation and animation and to
 * the status text, doing most work only when the state differs from lastState. Unlike
 * CustomRefreshHead, it does not hide its content by offset or reorder itself in its parent.
 * Entering idle also stops the loading animation and restores the pull visuals.
 */
package de.tallator.bibflirt.ui.common.swiperefresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import de.tallator.bibflirt.databinding.RefreshHeadBinding
import de.tallator.bibflirt.R

class SimpleRefreshHead : LinearLayout, CustomSwipeRefreshLayout.RefreshHead {
    
    lateinit var binding: RefreshHeadBinding
    
    /**
     * Nothing here adds this view to parentView. parentView only supplies the context and the
     * inflation parent.
     */
    constructor(parentView: ViewGroup) : super(parentView.context) {
        setupLayout(parentView)
    }
    
    private fun setupLayout(parent: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing parent with attachToRoot false lets its LayoutParams type be used without
        // attaching the root there. The root is added to this layout instead.
        binding = RefreshHeadBinding.inflate(inflater, parent, false)
        addView(binding.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        gravity = Gravity.BOTTOM
    }
    
    override fun onStateChanged(
        currentState: CustomSwipeRefreshLayout.State,
        lastState: CustomSwipeRefreshLayout.State
    ) {
        val state: Int = currentState.state
        val myLastState: Int = lastState.state
        // States: 0 = pull down, 1 = release to refresh, 2 = loading, 3 = idle
        when (state) {
            0 -> {
                // The flip back only runs when the arrow rests at exactly 180°, the value the
                // release state animates to.
                if (binding.arrow.rotation == 180.0f) {
                    binding.arrow.animate().rotation(0.0f).setDuration(300L)
                }
                // The image and text are reset only on entry to the pull state, so continued
                // pulling does not redo them.
                if (state != myLastState) {
                    binding.arrow.clearAnimation()
                    binding.arrow.background = null
                    binding.arrow.setImageResource(R.drawable.pulltorefresh_pull)
                    binding.statusText.setText(R.string.stream_refresh_pull)
                }
            }
            2 -> {
                binding.arrow.clearAnimation()
                // The rotation is forced to 0° on every loading call, so a half-finished flip does
                // not tilt the spinner.
                binding.arrow.rotation = 0.0f
                if (state != myLastState) {
                    binding.arrow.setImageDrawable(null)
                    binding.arrow.setBackgroundResource(R.drawable.anim_refresh)
                    val loadingAnim: AnimationDrawable =
                        binding.arrow.background as AnimationDrawable
                    // Forcing a looping animation keeps the frames cycling until idle stops them,
                    // whatever the drawable resource declares.
                    loadingAnim.isOneShot = false
                    loadingAnim.start()
                    binding.statusText.setText(R.string.stream_refresh_loading)
                }
            }
            1 -> {
                // The arrow flips to 180° over 300 ms only if it sits at 0°, so re-entering from a
                // half-rotated position skips the flip.
                if (state != myLastState) {
                    binding.arrow.visibility = VISIBLE
                    if (binding.arrow.rotation == 0.0f) {
                        binding.arrow.animate().rotation(180.0f).setDuration(300L)
                    }
                    binding.statusText.setText(R.string.stream_refresh_release)
                }
            }
            3 -> {
                // as? yields null when the background is not an AnimationDrawable, for example
                // when it is null, so stop is then skipped. After that the background is cleared
                // and the pull image and text come back.
                if (state != myLastState) {
                    binding.arrow.clearAnimation()
                    (binding.arrow.background as? AnimationDrawable)?.stop()
                    binding.arrow.background = null
                    binding.arrow.setImageResource(R.drawable.pulltorefresh_pull)
                    binding.statusText.setText(R.string.stream_refresh_pull)
                }
            }
        }
    }
}
