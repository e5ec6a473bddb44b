/*
 * Inflates activity_compose_selection and looks up its required child views one at a time, in a
 * fixed order. A RelativeCardBinding is returned only when every lookup succeeds; otherwise it
 * throws with the missing view's resource name. Because the class is a () -> RelativeCardBinding
 * function, an instance can serve directly as a lazy initializer.
 */
package de.tallator.bibflirt.ui.compose

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBindings
import app.binding.RelativeCardBinding
import de.tallator.bibflirt.R

class ComposeSelectionBindingFactory(private val activity: AppCompatActivity) : () -> RelativeCardBinding {
    override operator fun invoke(): RelativeCardBinding {
        val view = activity.layoutInflater.inflate(R.layout.activity_compose_selection, null, false)
        // Id of the first required view that could not be found
        var missingId = R.id.buttonsLl
        if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.buttonsLl) != null) {
            missingId = R.id.closeBtn
            val closeBtn = ViewBindings.findChildViewById<ImageView>(view, R.id.closeBtn)
            if (closeBtn != null) {
                missingId = R.id.reconnectBtn
                val reconnectBtn = ViewBindings.findChildViewById<ImageView>(view, R.id.reconnectBtn)
                if (reconnectBtn != null) {
                    missingId = R.id.reconnectLl
                    val reconnectLl = ViewBindings.findChildViewById<LinearLayout>(view, R.id.reconnectLl)
                    if (reconnectLl != null) {
                        missingId = R.id.socializeBtn
                        val socializeBtn = ViewBindings.findChildViewById<ImageView>(view, R.id.socializeBtn)
                        if (socializeBtn != null) {
                            missingId = R.id.socializeLl
                            val socializeLl = ViewBindings.findChildViewById<LinearLayout>(view, R.id.socializeLl)
                            if (socializeLl != null) {
                                // The cast throws if the layout's root view is not a
                                // RelativeLayout.
                                return RelativeCardBinding(view as RelativeLayout, closeBtn, reconnectBtn, reconnectLl, socializeBtn, socializeLl)
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one lookup returned null, and getResourceName turns that id into a
        // readable name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }
}
