/*
 * A constraint layout that inflates R.layout.hintbar into itself and exposes the inflated image
 * and text views. It implements ContentViewCallback, so it can act as the content view of a
 * snackbar-style bar.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import de.tallator.bibflirt.R
import com.google.android.material.snackbar.ContentViewCallback

class HintbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0),
    ContentViewCallback {
    val text: TextView
    val image: ImageView

    override fun animateContentIn(delay: Int, duration: Int) {

    }

    override fun animateContentOut(delay: Int, duration: Int) {

    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated children directly to this layout, which
        // the lookups below rely on.
        inflater.inflate(R.layout.hintbar, this)

        // If either child is missing from the layout, construction fails with a
        // NullPointerException that names the missing resource id.
        image = ViewBindings.findChildViewById<ImageView>(this, R.id.image)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.image))
        text = ViewBindings.findChildViewById<TextView>(this, R.id.text)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.text))
    }
}
