package app.pelnotra

import android.util.Log
import android.view.View
import app.windowlist.ViewListHolder
import app.windowlist.ViewListWrapper
import app.windowlist.WindowManagerReflection
import java.lang.reflect.Field

/**
 * Installs the wrapping list at most once, on first access to pelnoTraLazy; NONE mode means first
 * access must come from a single thread.
 */
object WindowManagerSpy {
    val pelnoTraLazy = lazy(LazyThreadSafetyMode.NONE) {
        val listHolder = ViewListHolder(null)
        with(WindowManagerReflection) {
            val listWrapper = ViewListWrapper(listHolder)
            try {
                // Swap the global window view list for a wrapping list
                windowManagerGlobal.value?.run {
                    viewsField.value?.let { it as Field
                        @Suppress("UNCHECKED_CAST")
                        val origList = it.get(this) as ArrayList<View>
                        it.set(this, listWrapper(origList))
                    }
                }
            } catch (e: Throwable) {
                // Any reflection failure is logged and swallowed; the original list stays in
                // place.
                Log.w("WindowManagerSpy", e)
            }
        }
        // The holder is returned even when reflection fails, so callers always get a
        // ViewListHolder, possibly never fed.
        listHolder
    }
}
