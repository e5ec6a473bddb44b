package de.tallator.bibflirt.ui.notes.my

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewAnimationUtils
import androidx.core.view.isVisible
import kotlin.math.max
import logging.AppLog

/**
 * The click listener for the show reasons view of the rejected notes.
 */
class ShowReasonsClick(private val holder: MyNotesAdapter.NoteViewHolder) : (View) -> Unit {

  private var lastFadeOut: ObjectAnimator? = null

  override fun invoke(view: View) {
    val binding = holder.binding

    val item = holder.item
    val note = item.note!!

    // Only show "rejection reasons" if the flirt is denied
    if (note.status != "Denied") {
      // Any status other than exactly "Denied" leaves the view untouched.
      return
    }

    // Populate the rejection reason views
    binding.viewReasons.setReasons(arrayOf(note.reason_title!!, note.reason_description!!))

    // Prepare the animation and then start it
    AppLog.d("matchprop: comheight %s", binding.viewReasons.commonHeight)
    AppLog.d("matchprop: height %s", holder.itemView.height)

    // Match the height of the reasons view with the holder
    binding.viewReasons.layoutParams = binding.viewReasons.layoutParams.apply {
      // Reasons overlay covers the whole item.
      height = holder.itemView.height
    }

    val d = 300L
    val r = 500L
    val alpha = 0F
    val alpha2 = 1F
    val fadeOut = ObjectAnimator.ofFloat(binding.viewReasons, "alpha", alpha2, alpha).apply {
      duration = d
    }
    val midl = (binding.revealAnchor.right + binding.revealAnchor.left) / 2F
    val aul = (binding.revealAnchor.bottom + binding.revealAnchor.top) / 2F
    // Final reveal radius is 1.2 × the larger side, e.g. a 200×100 view gives 240.
    val clip = binding.viewReasons.let { max(it.width, it.height).toFloat() } * 1.2F
    // dirty toggles each click: true means the reasons are showing, so this click fades them to
    // alpha 0 (the view stays visible).
    if (holder.dirty) {
      fadeOut.start()
      lastFadeOut = fadeOut
      holder.dirty = false
    } else {
      binding.viewReasons.isVisible = true
      // Ends any running fade-out first so it cannot override the alpha reset below.
      lastFadeOut?.end()
      holder.dirty = true
      // Reveal grows from radius 0 (alpha reused as start radius) at the anchor's centre.
      ViewAnimationUtils.createCircularReveal(binding.viewReasons, midl.toInt(), aul.toInt(), alpha, clip)
        .apply {
          duration = r
          binding.viewReasons.alpha = alpha2
          start()
        }
    }
  }

}
