package de.tallator.bibflirt.network

import api.HttpClients
import app.core.AppUtils
import app.core.BaseUrlProvider
import app.api.BibflirtApi
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.ArrayDeque
import java.util.Collections
import vd.v_2

object MyRetrofit {

    /**
     * Built on first access. Throws IllegalArgumentException if BibflirtApi is not an interface,
     * or if it or any interface it extends declares type parameters.
     */
    val api: BibflirtApi by lazy {
        val apiClass = BibflirtApi::class.java
        if (!apiClass.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // generic service interfaces, also inherited ones, are rejected
        val check = ArrayDeque<Class<*>>(1)
        check.add(apiClass)
        // Breadth-first walk over the interface and every super-interface.
        while (!check.isEmpty()) {
            val candidate = check.removeFirst()
            if (candidate.typeParameters.isNotEmpty()) {
                val message = StringBuilder("Type parameters are unsupported on ")
                message.append(candidate.name)
                if (candidate != apiClass) {
                    message.append(" which is an interface of ")
                    message.append(apiClass.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            Collections.addAll(check, *candidate.interfaces)
        }
        // eager validation loads every declared service method up front
        if (retrofit.f) {
            val platform = ze.v_2.c
            for (method in apiClass.declaredMethods) {
                // Static methods are always skipped; default methods are skipped only when
                // platform.a is true.
                if (!(platform.a && method.isDefault) && !Modifier.isStatic(method.modifiers)) {
                    retrofit.b(method)
                }
            }
        }
        Proxy.newProxyInstance(apiClass.classLoader, arrayOf<Class<*>>(apiClass), ze.z(retrofit)) as BibflirtApi
    }

    /**
     * Set when the object initialises, so it is ready before the lazy api reads it.
     */
    val retrofit: ze.a0_2 = run {
        val platform = ze.v_2.c
        val baseUrl = BaseUrlProvider.getBaseUrl()
        val pathSegments = baseUrl.f
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        val client = HttpClients.client(false)
        val converterFactories = arrayListOf(bf.d_2(), af.a_2(AppUtils.getGson()))
        val callbackExecutor = platform.a()
        val defaultCallAdapterFactory = ze.h_2(callbackExecutor)
        val callAdapterFactories = ArrayList<ze.c_2.a_2>()
        // Factories are asked in list order, so the default factory always comes last.
        callAdapterFactories.addAll(
                if (platform.a) listOf(ze.e_2.a, defaultCallAdapterFactory) else listOf(defaultCallAdapterFactory)
        )
        // built-in converters come first, the platform's optional converter last
        val allConverterFactories = ArrayList(converterFactories)
        // Index 0 puts this converter ahead of bf.d_2 and Gson.
        allConverterFactories.add(0, ze.a_2())
        if (platform.a) {
            allConverterFactories.add(ze.r_2.a)
        }
        ze.a0_2(
                client,
                baseUrl,
                Collections.unmodifiableList(allConverterFactories),
                Collections.unmodifiableList(callAdapterFactories)
        )
    }

    class HttpError : Exception()

    /**
     * Built once, on first use.
     */
    val jsonMediaType: v_2 by lazy {
        wd.c_2.a("application/json; charset=utf-8")
    }
}
