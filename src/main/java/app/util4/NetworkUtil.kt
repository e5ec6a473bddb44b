/*
 * Singleton with reflection helpers that load a class, find a public method and invoke it, plus a
 * host resolver and a float converter. Each helper returns null at once if CrashGuard.isCrashing
 * is true for this class. Expected reflection failures also give null. Any other Throwable goes to
 * CrashGuard.handleThrowable before null is returned.
 */
package app.util4

import ce.Converter
import i4.CrashGuard
import xc.FloatSource
import xc.HostResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.InetAddress
import java.net.UnknownHostException

object NetworkUtil : Converter, HostResolver {

    fun loadClass(name: String): Class<*>? {
        if (CrashGuard.isCrashing(NetworkUtil::class.java)) {
            return null
        }
        var ret: Class<*>? = null
        try {
            // Class.forName also initializes the class. A missing class is swallowed and leaves
            // ret null.
            ret = Class.forName(name)
        } catch (e: ClassNotFoundException) {
        } catch (crashGuardThrowable: Throwable) {
            CrashGuard.handleThrowable(crashGuardThrowable, NetworkUtil::class.java)
        }

        return ret
    }

    fun findMethod(clazz: Class<*>, name: String, vararg parameters: Class<*>): Method? {
        if (CrashGuard.isCrashing(NetworkUtil::class.java)) {
            return null
        }
        try {
            var ret: Method? = null
            try {
                // getMethod finds only public methods, including inherited ones, whose parameter
                // types match exactly.
                ret = clazz.getMethod(name, *parameters)
            } catch (e: NoSuchMethodException) {
            }

            return ret
        } catch (intercepted: Throwable) {
            CrashGuard.handleThrowable(intercepted, NetworkUtil::class.java)
            return null
        }
    }

    fun invokeMethod(clazz: Class<*>, method: Method, instance: Any?, vararg params: Any?): Any? {
        if (CrashGuard.isCrashing(NetworkUtil::class.java)) {
            return null
        }
        try {
            var castedInstance: Any? = instance
            if (instance != null) {
                // Class.cast throws ClassCastException for a wrong type, and the outer catch
                // passes that to CrashGuard.
                castedInstance = clazz.cast(instance)
            }
            var ret: Any? = null
            try {
                // An exception thrown inside the invoked method arrives as
                // InvocationTargetException and is swallowed. A null result can therefore mean a
                // failure or a real null return.
                ret = method.invoke(castedInstance, *params)
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }

            return ret
        } catch (intercepted: Throwable) {
            CrashGuard.handleThrowable(intercepted, NetworkUtil::class.java)
            return null
        }
    }

    // A NullPointerException from the system resolver is reported as an UnknownHostException.
    override fun lookup(host: String) =
    try {
        InetAddress.getAllByName(host).toList()
    } catch (e: NullPointerException) {
        throw UnknownHostException("Broken system behaviour for dns lookup of $host").apply {
            initCause(e)
        }
    }

    /**
     * Throws ClassCastException when data is not a FloatSource.
     */
    override fun convertToFloat(data: Any) = (data as FloatSource).value()

}
