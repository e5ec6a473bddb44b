/*
 * Builds one Retrofit instance when the object is first touched, using the provided base URL, the
 * shared HTTP client, a scalars converter and a Gson converter. On first access, the BibflirtApi
 * proxy is created lazily from that instance after walking the interface and all its
 * super-interfaces to reject type parameters. A JSON media type is also parsed lazily. Each lazy
 * getter is renamed for the JVM, and a plain get function returns the same value, so Java callers
 * have both names.
 */
package de.tallator.bibflirt.network

import de.tallator.bibflirt.manager.HttpClients
import app.core.AppUtils
import app.core.BaseUrlProvider
import app.api.BibflirtApi
import java.util.ArrayDeque
import java.util.Collections
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object MyRetrofit {

    /**
     * The rename avoids a JVM signature clash: the property getter would otherwise also compile to
     * getApi(), the same as the function below.
     */
    @get:JvmName("api")
    val api: BibflirtApi by lazy {
        val apiClass = BibflirtApi::class.java
        if (!apiClass.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // generic service interfaces, also inherited ones, are rejected
        val check = ArrayDeque<Class<*>>(1)
        check.add(apiClass)
        // Breadth-first walk: each candidate's direct interfaces are queued, so a generic
        // interface at any depth is found.
        while (!check.isEmpty()) {
            val candidate = check.removeFirst()
            if (candidate.typeParameters.isNotEmpty()) {
                val message = StringBuilder("Type parameters are unsupported on ")
                message.append(candidate.name)
                // Example: if the API extends a generic Base<T>, the message reads "Type
                // parameters are unsupported on Base which is an interface of" followed by the
                // API's name.
                if (candidate != apiClass) {
                    message.append(" which is an interface of ")
                    message.append(apiClass.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            Collections.addAll(check, *candidate.interfaces)
        }
        // Retrofit.create checks the interface again and builds the proxy (eager validation is off).
        retrofit.create(apiClass)
    }

    fun getApi(): BibflirtApi = api

    val retrofit: Retrofit = run {
        val baseUrl = BaseUrlProvider.getBaseUrl()
        val pathSegments = baseUrl.pathSegments
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        val client = HttpClients.client(false)
        // Retrofit puts its built-in converters first and the platform's call adapters last.
        Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(AppUtils.getGson()))
                .build()
    }

    class HttpError : Exception()

    @get:JvmName("jsonMediaType")
    val jsonMediaType: MediaType by lazy {
        "application/json; charset=utf-8".toMediaType()
    }

    fun getJsonMediaType(): MediaType = jsonMediaType
}
