/*
 * Picks how a suppressed exception is attached to its cause, based on the SDK level that the
 * nested holder reads once by reflection.
 */
package app.compat

import app.platform.PlatformSupport

open class SuppressAwareStrategy : PlatformSupport() {

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // A null level, or any level from 19 up, uses Throwable.addSuppressed directly; only
        // levels 1 to 18 fall back to the parent.
        when (SdkVersionHolder.sdkInt) {
            null -> cause.addSuppressed(exception)
            !in 0..18 -> cause.addSuppressed(exception) // >= 19
            else -> super.addSuppressed(cause, exception)
        }
    }

    object SdkVersionHolder {
        // SDK level read by reflection; null when unavailable or not positive
        val sdkInt: Int? = run {
            try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as? Int
            } catch (e: Throwable) {
                null
            }
        }?.takeIf { it > 0 }
    }
}
