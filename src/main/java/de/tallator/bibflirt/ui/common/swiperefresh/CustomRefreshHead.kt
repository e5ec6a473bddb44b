/*
 * A refresh header for CustomSwipeRefreshLayout that inflates RefreshHeadBinding into itself and
 * changes its arrow image, rotation and status text as the layout reports state changes.
 * onStateChanged gets the current and previous State. Their integer codes first move this view
 * back to the index it had in its parent, then pick the visuals for the new state. Most of this
 * work runs only on a transition, when the state differs from lastState, so repeated calls in the
 * same state stay cheap. The inflated content is hidden until positionOffset is positive. The
 * first call must come after the view is attached, because it casts parent to ViewGroup.
 */
package de.tallator.bibflirt.ui.common.swiperefresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import de.tallator.bibflirt.databinding.RefreshHeadBinding
import de.tallator.bibflirt.R

class CustomRefreshHead(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    CustomSwipeRefreshLayout.RefreshHead {

    lateinit var binding: RefreshHeadBinding

    /**
     * This is used to remember the location of this view within its parent, to re-position it
     * later for state changes.
     */
    var headIndex = 0

    /**
     * The content is inflated without attaching, then added with MATCH_PARENT params and kept
     * invisible until a state with a positive offset arrives.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = RefreshHeadBinding.inflate(inflater, this, false)
        // -1 means the index in the parent is not recorded yet. The parent is not attached during
        // construction, so onStateChanged records the index on its first call.
        headIndex = -1
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        binding.root.visibility = INVISIBLE
        addView(binding.root, layoutParams)
        // Pins the inflated content to the bottom edge of this layout.
        gravity = Gravity.BOTTOM
    }

    override fun onStateChanged(
        currentState: CustomSwipeRefreshLayout.State,
        lastState: CustomSwipeRefreshLayout.State
    ) {
        // At rest the offset is 0 and the content is hidden. Any positive pull offset, for example
        // 1f, shows it.
        binding.root.visibility = if (currentState.positionOffset > 0) VISIBLE else INVISIBLE
        val state = currentState.state
        val myLastState = lastState.state
        // The index is captured only once, on the first state change, and reused for every later
        // repositioning.
        if (headIndex == -1) {
            headIndex = (parent as ViewGroup).indexOfChild(this)
        }
        // States: 0 = pull down, 1 = release to refresh, 2 = loading, 3 = idle
        if (state == 3) {
            val parent = parent as ViewGroup
            if (parent.indexOfChild(this) != headIndex) {
                parent.removeView(this)
                parent.addView(this, headIndex)
            }
        } else if (state == 1 && myLastState != 1) {
            val parent = parent as ViewGroup
            if (parent.indexOfChild(this) != headIndex + 1) {
                parent.removeView(this)
                parent.addView(this, headIndex)
            }
        } else if (state == 0 && myLastState != 0) {
            val parent = parent as ViewGroup
            if (parent.indexOfChild(this) != headIndex) {
                parent.removeView(this)
                parent.addView(this, headIndex)
            }
        }
        when (state) {
            0 -> {
                // The flip back to 0° only runs when the arrow rests at exactly 180°, the value
                // the release state animates to.
                if (binding.arrow.rotation == 180f) {
                    binding.arrow.animate().rotation(0f).setDuration(300)
                }
                // The pull image and text are reset only when entering this state, not on every
                // pull update.
                if (myLastState != 0) {
                    binding.arrow.clearAnimation()
                    binding.arrow.background = null
                    binding.arrow.setImageResource(R.drawable.pulltorefresh_pull)
                    binding.statusText.setText(R.string.stream_refresh_pull)
                }
            }
            // Clearing the animation and resetting the rotation happen on every loading call.
            // Swapping in the frame animation happens once, on entry.
            2 -> {
                binding.arrow.clearAnimation()
                binding.arrow.rotation = 0f
                if (state != myLastState) {
                    binding.arrow.setImageDrawable(null)
                    binding.arrow.setBackgroundResource(R.drawable.anim_refresh)
                    // This cast requires anim_refresh to be an AnimationDrawable. Otherwise it
                    // throws ClassCastException.
                    val d = binding.arrow.background as AnimationDrawable
                    d.start()
                    binding.statusText.setText(R.string.stream_refresh_loading)
                }
            }
            // On entering release, the arrow flips to 180° over 300 ms, but only if it currently
            // sits at 0°.
            1 -> {
                if (state != myLastState) {
                    binding.arrow.visibility = VISIBLE
                    if (binding.arrow.rotation == 0f) {
                        binding.arrow.animate().rotation(180f).setDuration(300)
                    }
                    binding.statusText.setText(R.string.stream_refresh_release)
                }
            }
            // Only view animations are cleared here. The pull image and text come back the next
            // time state 0 is entered.
            3 -> if (state != myLastState) {
                binding.arrow.clearAnimation()
            }
        }
    }
}
