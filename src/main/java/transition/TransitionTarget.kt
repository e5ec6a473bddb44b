package transition

import android.graphics.drawable.Drawable
import target.ImageTarget

/**
 * An [ImageTarget] that exposes its current [Drawable].
 */
interface TransitionTarget : ImageTarget {

    /**
     * The current drawable, used as the start of a [TimedTransition].
     */
    val drawable: Drawable?
}
