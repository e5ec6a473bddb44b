/*
 * Map fragment that lays a transparent, full-size frame over the map view so that it sees touches
 * first. On each press or release the overlay gives focus to focusView and runs onTouchCallback,
 * then passes the event on so the map still receives it. Errors while the map view is created are
 * rethrown as IllegalStateException, with a long toast shown first when the cause is an
 * ArithmeticException.
 */
package app.ui.hyper

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.core.makeToast
import com.google.android.gms.maps.SupportMapFragment
import de.tallator.bibflirt.R

class TransparentTouchMapFragment() : SupportMapFragment() {

    /**
     * Optional view that takes focus on each press and release; when it is null, the focus step is
     * skipped.
     */
    var focusView: View? = null
    /**
     * Runs on both ACTION_DOWN and ACTION_UP, so a single tap calls it twice; by default it does
     * nothing.
     */
    var onTouchCallback: () -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutContext = inflater.context

        val view = try {
            super.onCreateView(inflater, container, savedInstanceState)
        } catch (e: ArithmeticException) {
            makeToast(Toast.LENGTH_LONG, "Error! Update your Android version.").show()
            throw IllegalStateException(e)
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
        // The overlay is added only if the map view is a ViewGroup; added last and at
        // MATCH_PARENT, it sits above the other children and gets touches first.
        val interceptLayout = InterceptLayout(layoutContext)
        // context!! relies on the fragment being attached, which is the case while onCreateView
        // runs.
        interceptLayout.setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
        (view as? ViewGroup)?.addView(
            interceptLayout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        return view
    }

    // Transparent overlay that reports touches before passing them on to the map
    inner class InterceptLayout(context: Context?) : FrameLayout(context!!) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            val action = event.action
            // Move and other actions go straight through without focus or callback.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                focusView?.requestFocus()
                onTouchCallback()
            }
            // The overlay has no children and is not clickable, so super normally returns false
            // and the parent then offers the event to the map beneath.
            return super.dispatchTouchEvent(event)
        }
    }
}
