/*
 * Map fragment that lays a transparent, full-size frame over the map view to notice touches
 * without consuming them. onCreateView builds the map through SupportMapFragment, turns any
 * failure into an IllegalStateException, and then adds the overlay. overlayView and onMapTouch are
 * read at touch time, so callers can set them at any point.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment
import de.tallator.bibflirt.R

class MapOverlayFragment : SupportMapFragment() {
    var overlayView: View? = null
    /**
     * The no-op default means the overlay can call this without a null check.
     */
    var onMapTouch: () -> Unit = NoOpMapCallback

    object NoOpMapCallback : () -> Unit {
        override fun invoke() {
            //no-op
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context

        var mapView: View? = null
        try {
            mapView = super.onCreateView(inflater, container, savedInstanceState)
        } catch (ae: ArithmeticException) {
            // Before the rethrow, a message is shown through h8.b_2.f.
            h8.b_2.f("Error! Update your Android version.",
                    1).show()
            throw IllegalStateException(ae)
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }

        val frameLayout = OverlayFrameLayout(context)
        frameLayout.setBackgroundColor(c0.a_2.d_2.a(requireContext(), R.color.transparent))
        (mapView as? ViewGroup)?.addView(
                frameLayout,
                ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
        )

        return mapView
    }

    /**
     * Transparent layer over the map that reports touch down and up events.
     */
    private inner class OverlayFrameLayout(context: Context?) : FrameLayout(context!!) {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            // A single tap fires onMapTouch twice, once on down and once on up.
            when (ev.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                    overlayView?.requestFocus()
                    onMapTouch()
                }
            }
            // The event is passed on unchanged, so the map still pans and zooms.
            return super.dispatchTouchEvent(ev)
        }
    }
}
