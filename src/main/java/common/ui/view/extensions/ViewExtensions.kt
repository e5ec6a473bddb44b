package common.ui.view.extensions

import android.content.res.Resources
import android.view.View
import app.core.DebouncedClickListener2
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus

/** This many dp in pixels of the screen density. */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** A click listener that ignores clicks following too closely on one another. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(DebouncedClickListener2(onSafeClick))
}

/**
 * Registers [subscriber] on the default EventBus while this view is attached to a window, so it
 * also unregisters when the whole screen goes away.
 */
fun View.registerOnEventBusWhileAttached(subscriber: Any) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
        }

        override fun onViewDetachedFromWindow(v: View) {
            EventBus.getDefault().unregister(subscriber)
        }
    })
}
