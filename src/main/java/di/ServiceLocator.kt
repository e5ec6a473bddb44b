/*
 * Fetches a Hilt entry point of the given type from the context's application component.
 */
package di

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

object ServiceLocator {
    @JvmStatic
    fun <T : Any> getService(context: Context, serviceClass: Class<T>): T {
        return EntryPointAccessors.fromApplication(context.applicationContext, serviceClass)
    }
}
