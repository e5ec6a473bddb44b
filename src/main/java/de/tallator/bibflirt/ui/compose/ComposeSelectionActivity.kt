/*
 * Shows a full-screen chooser between the reconnect and socialize compose flows. onCreate moves
 * the close button up based on intent extras, gives the icon and badge circular outlines, dims the
 * background and animates both option panels in. A tap on either option finishes this activity and
 * starts the matching compose activity. Back or the close button finishes the task and plays a
 * slide-out transition. The binding comes from ComposeSelectionBindingFactory and is created on
 * first access in setContentView.
 */
package de.tallator.bibflirt.ui.compose

import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import app.base.BaseActivity
import app.core.DebouncedClickListener2
import app.core.finishTask
import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.dpToPx

class ComposeSelectionActivity : BaseActivity() {

    /**
     * lazy takes the factory itself as its initializer function, and setContentView(binding.root)
     * is the first access.
     */
    val binding by lazy(ComposeSelectionBindingFactory(this))

    companion object {
        private const val DEFAULT_VALUE = false
    }

    /**
     * overridePendingTransition is called after finish so that it sets this activity's exit
     * animation.
     */
    override fun onBackPressed() {
        finishTask(this)
        finish()
        overridePendingTransition(R.anim.activity_slide_stay, R.anim.activity_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Close button placement (with fab)
        binding.avatar.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            // The two extras add up: bottombar sets 72dp and snack adds 56dp, so both together
            // give 128dp; with only the snack extra, 56dp is added to the layout's own margin.
            if (intent.getBooleanExtra("fab_with_bottombar", DEFAULT_VALUE)) params.bottomMargin = 72.dpToPx().toInt()
            if (intent.getBooleanExtra("fab_with_snack", DEFAULT_VALUE)) params.bottomMargin = params.bottomMargin + 56.dpToPx().toInt()
            it.layoutParams = params
        }

        // Circular outline
        val outlineMaker = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The oval is sized from R.dimen.fab rather than from the view, so the icon and
                // the badge get the same circle.
                val width = resources.getDimensionPixelSize(R.dimen.fab)
                val height = width
                outline.setOval(0, 0, width, height)
            }
        }
        binding.icon.outlineProvider = outlineMaker
        binding.badge.outlineProvider = outlineMaker

        // Background dimmer
        val animator = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Alpha rises from 0 to 97 out of 255 over 200 ms; at interpolatedTime 0.5 it is
                // (0.5 * 97).toInt() = 48.
                val dim = Color.argb((interpolatedTime * 97).toInt(), 0, 0, 0)
                binding.root.setBackgroundColor(dim)
            }
        }
        animator.duration = 200L
        binding.root.animation = animator

        // Reconnect option
        val xL = 56
        // Each panel starts 56dp lower and fully transparent, and its round view starts at scale
        // 0, pivoting 28dp in from its top-left corner.
        binding.bottomPanel.translationY = xL.dpToPx()
        binding.badge.pivotX = xL.dpToPx() / 2
        binding.badge.pivotY = xL.dpToPx() / 2
        binding.badge.scaleX = 0.0f
        binding.badge.scaleY = 0.0f
        binding.bottomPanel.alpha = 0.0f

        // Socialize option
        val xB = 56
        binding.leftPanel.translationY = xB.dpToPx()
        binding.icon.pivotX = xB.dpToPx() / 2
        binding.icon.pivotY = xB.dpToPx() / 2
        binding.icon.scaleX = 0.0f
        binding.icon.scaleY = 0.0f
        binding.leftPanel.alpha = 0.0f

        // Launch all animations
        binding.bottomPanel.animate().translationY(0.0f).alpha(1.0f).setDuration(200).setInterpolator(AccelerateDecelerateInterpolator())
        binding.badge.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).setInterpolator(AccelerateDecelerateInterpolator())
        // The socialize panel and icon start 50 ms after the reconnect ones, so the two options
        // appear one after the other.
        binding.leftPanel.animate().translationY(0.0f).alpha(1.0f).setDuration(200).setInterpolator(AccelerateDecelerateInterpolator()).startDelay = 50
        binding.icon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).setInterpolator(AccelerateDecelerateInterpolator()).startDelay = 50

        // Events
        binding.avatar.setOnClickListener(DebouncedClickListener2 { onBackPressed() })

        // Reconnect event
        val clickListener = { _: View ->
            finish()
            val i = Intent(this@ComposeSelectionActivity, ComposeReconnectActivity::class.java)
            startActivity(i)
        }
        // The panel and the badge both open the reconnect flow, and finish runs first so the
        // chooser does not stay on the back stack.
        binding.bottomPanel.setOnClickListener(DebouncedClickListener2(clickListener))
        binding.badge.setOnClickListener(DebouncedClickListener2(clickListener))

        // Socialize event
        val clickListener2 = { _: View ->
            finish()
            val i = Intent(this@ComposeSelectionActivity, ComposeSocializeActivity::class.java)
            startActivity(i)
        }
        binding.leftPanel.setOnClickListener(DebouncedClickListener2(clickListener2))
        binding.icon.setOnClickListener(DebouncedClickListener2(clickListener2))
    }
}
