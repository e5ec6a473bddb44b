package app.reflect

import fensatix.FensaTix
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Every lookup returns null once FensaTix has recorded a crash for ReflectUtils, so one
 * unexpected failure turns off all reflection here.
 */
object ReflectUtils {

    const val ZERO = 0

    /**
     * Returns the [Class] for a given [className], or null if the class is not found.
     */
    fun classForName(className: String): Class<*>? {
        if (FensaTix.isCrashed(ReflectUtils::class.java)) return null
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        } catch (t: Throwable) {
            FensaTix.recordCrash(ReflectUtils::class.java, t)
            null
        }
    }

    /**
     * Finds a declared method on the given [clazz] with the given [methodName] and [parameterTypes],
     * or null if the method cannot be found.
     */
    fun findDeclaredMethod(
        clazz: Class<*>,
        methodName: String,
        vararg parameterTypes: Class<*>
    ): Method? {
        if (FensaTix.isCrashed(ReflectUtils::class.java)) return null
        return try {
            clazz.getDeclaredMethod(methodName, *parameterTypes)
        } catch (e: NoSuchMethodException) {
            null
        } catch (t: Throwable) {
            FensaTix.recordCrash(ReflectUtils::class.java, t)
            null
        }
    }

    /**
     * Finds a public method on the given [clazz] with the given [methodName] and [parameterTypes],
     * or null if the method cannot be found.
     */
    fun findPublicMethod(
        clazz: Class<*>,
        methodName: String,
        vararg parameterTypes: Class<*>
    ): Method? {
        if (FensaTix.isCrashed(ReflectUtils::class.java)) return null
        return try {
            clazz.getMethod(methodName, *parameterTypes)
        } catch (e: NoSuchMethodException) {
            null
        } catch (t: Throwable) {
            FensaTix.recordCrash(ReflectUtils::class.java, t)
            null
        }
    }

    /**
     * Invokes [method], typed [clazz], on the given [objectToInvokeOn] if possible.
     */
    fun invokeMethod(
        clazz: Class<*>,
        objectToInvokeOn: Any?,
        method: Method,
        vararg args: Any?
    ): Any? {
        if (FensaTix.isCrashed(ReflectUtils::class.java)) return null
        return try {
            // A receiver that is not a clazz instance makes cast throw, which the outer catch
            // records as a crash. A null receiver stays null, as static methods need.
            val castedObject = objectToInvokeOn?.let(clazz::cast)
            try {
                method.invoke(castedObject, *args)
            } catch (e: IllegalAccessException) {
                null
            } catch (e: InvocationTargetException) {
                null
            }
        } catch (t: Throwable) {
            FensaTix.recordCrash(ReflectUtils::class.java, t)
            null
        }
    }
}
