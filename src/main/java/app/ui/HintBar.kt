/*
 * Builds a custom BaseTransientBottomBar whose content is a HintbarView inflated from
 * hintbar_layout. makeHintBar finds a parent by walking up from the given view, then sets the text
 * and duration. It then applies a drawable built with f6 helpers and a background tint resource to
 * the bar's view. The caller must still show the returned bar.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.common.HintbarView
import de.tallator.bibflirt.utils.DimensionUtils
import m0.y

/**
 * content serves as both the bar's view and its ContentViewCallback for animations.
 */
class HintBar(parent: ViewGroup?, content: HintbarView) : BaseTransientBottomBar<HintBar?>(parent, content, content) {

    /**
     * Exposed so callers can change the message after the bar is built.
     */
    val messageView: TextView = content.getText()

    init {
        content.getImage()
    }

    companion object {
        fun makeHintBar(view: View, text: CharSequence, @ColorRes backgroundTint: Int, duration: Int): HintBar {
            var v: View? = view
            var parent: ViewGroup? = null
            // A CoordinatorLayout, or the FrameLayout with id android.R.id.content, stops the
            // search at once. Any other FrameLayout is remembered while the climb goes on, so the
            // outermost one is used if neither is found.
            do {
                if (v is CoordinatorLayout) {
                    parent = v
                    break
                }
                if (v is FrameLayout) {
                    if (v.id == android.R.id.content) {
                        parent = v
                        break
                    }
                    parent = v
                }
                val parentCandidate = v!!.parent
                v = if (parentCandidate is View) parentCandidate else null
            } while (v != null)
            if (parent == null) {
                throw IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view."
                )
            }

            val shapeBuilder = f6.k_2.b_2()
            shapeBuilder.c(DimensionUtils.dpToPx(4))
            val shapeAppearanceModel = shapeBuilder.a()
            val shapeDrawable = f6.g_2(shapeAppearanceModel)

            // The parent supplies layout params, but attachToRoot is false because
            // BaseTransientBottomBar adds the view itself when shown.
            val content = (view.context).getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
                (it as LayoutInflater).inflate(R.layout.hintbar_layout, parent, false) as HintbarView
            }
            content.getText().text = text

            val hintBar = HintBar(parent, content)
            hintBar.setDuration(duration)
            y.d_2.q(hintBar.view, shapeDrawable)
            hintBar.view.backgroundTintList = f.a_2.a(view.context, backgroundTint)

            return hintBar
        }
    }

}
