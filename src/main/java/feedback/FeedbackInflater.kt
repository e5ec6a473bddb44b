/*
 * Inflates the feedback layout and wraps its root LinearLayout and the required message field in a
 * FragmentFeedbackBinding; FeedbackFragment passes this object to its base class as the inflater.
 */
package feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import app.binding.FragmentFeedbackBinding
import de.tallator.bibflirt.R

internal object FeedbackInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentFeedbackBinding {
    override fun invoke(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentFeedbackBinding {
        // The view is inflated unattached and added by hand only when attachToRoot is true, which
        // then requires a non-null container.
        val view = inflater.inflate(R.layout.fragment_feedback, container, false).also {
            if (attachToRoot) {
                container!!.addView(it)
            }
        }
        // A missing message field fails immediately, with its resource name in the error.
        val inputField: EditText = view.findViewById<EditText>(R.id.messageEt).let {
            if (it == null) {
                val name = view.resources.getResourceName(R.id.messageEt)
                throw NullPointerException("Missing required view with ID: $name")
            } else {
                it
            }
        }
        return FragmentFeedbackBinding(view as LinearLayout, inputField)
    }
}
