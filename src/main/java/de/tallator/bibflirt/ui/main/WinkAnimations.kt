package de.tallator.bibflirt.ui.main

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import de.tallator.bibflirt.ui.profile.my.ProfileActivity

// The steps of the wink animation on a people cell (DejavuAdapter.ViewHolderDejavu), and the
// callbacks of the "upload a picture first" prompt.
//
// The wink: the wink button shrinks while its shade grows away (DejavuScaleAnimation); then the
// message button slides over the freed width (DejavuWidthAnimation); then its "Message" label
// widens in (DejavuExpandAnimation). Meanwhile the white wink icon pops and the message button
// pulses once.

/** Starts the label's widening: the label is shown and its final width measured. */
typealias DejavuExpandAnimationListener = DejavuMessageAnimationListener

/** The wink button has faded out: it goes, and the message button slides over its place. */
class DejavuScaleAnimationListener(
    private val holder: DejavuAdapter.ViewHolderDejavu,
    private val adapter: DejavuAdapter
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        holder.binding.winkBtn.visibility = View.GONE
        adapter.slideAnimation?.let { holder.directMsgButton.startAnimation(it) }
    }
}

/** The message button has taken the full width: it keeps it, and its label widens in. */
class DejavuWidthAnimationListener(
    private val holder: DejavuAdapter.ViewHolderDejavu,
    private val adapter: DejavuAdapter
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        val params = holder.directMsgButton.layoutParams
        if (params is FrameLayout.LayoutParams) {
            params.leftMargin = 0
            params.rightMargin = 0
        }
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        holder.directMsgButton.layoutParams = params
        holder.directMsgButton.x = 0f
        adapter.pulseAnimation?.let { holder.binding.messageText.startAnimation(it) }
    }
}

/** One pulse of the message button: it shrinks a little and grows back. */
class WinkPulseRunnable(private val holder: DejavuAdapter.ViewHolderDejavu) : Runnable {
    override fun run() {
        val shrink = DejavuShrinkAnimation(holder)
        shrink.duration = 100L
        shrink.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                val grow = DejavuGrowAnimation(holder)
                grow.duration = 100L
                holder.directMsgButton.startAnimation(grow)
            }
        })
        holder.directMsgButton.startAnimation(shrink)
    }
}

/** "Upload now" on the picture prompt: opens the own profile, where pictures are added. */
class UploadPictureCallback(private val adapter: DejavuAdapter) : () -> Unit {
    override fun invoke() {
        val intent = Intent(adapter.activity, ProfileActivity::class.java)

        adapter.activity.startActivity(intent)
    }
}

/** The picture prompt closed: the next wink may show it again. */
class UploadPromptDismissCallback(private val holder: DejavuAdapter.ViewHolderDejavu) : () -> Unit {
    override fun invoke() {
        holder.uploadPromptShown = false
    }
}
