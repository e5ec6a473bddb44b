/*
 * Lazily creates a ViewListHolder and sets the reflected views field of the window manager to
 * whatever a ViewListWrapper around that holder returns for the current list.
 */
package app.pelnotra

import android.util.Log
import app.windowhooks.SpyFields
import app.windowhooks.ViewListHolder
import app.windowhooks.ViewListWrapper
import android.view.View
import java.util.ArrayList

object SpyHolder {
    val pelnoTra = lazy {
        ViewListHolder().also { holder ->
            val wrapper = ViewListWrapper(holder)
            try {
                // If either reflected value is null, nothing is set; any thrown error is only
                // logged, and the holder is still returned.
                SpyFields.windowManagerLazy.value?.let { wm ->
                    SpyFields.viewsFieldLazy.value?.let { views ->
                        views.set(
                            wm,
                            wrapper.invoke(views.get(wm) as ArrayList<View>)
                        )
                    }
                }
            } catch (e: Throwable) {
                Log.w("WindowManagerSpy", e)
            }
        }
    }
}
