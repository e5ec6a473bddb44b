package di

import android.content.Context
import d.h_2
import e7.q_2

object ServiceLocator {
    @JvmStatic
    fun <T> getService(context: Context, serviceClass: Class<T>): T {
        // Always resolves through the application context, so any Context passed in yields the
        // same lookup.
        return h_2.i(q_2.l(context.applicationContext), serviceClass)
    }
}
