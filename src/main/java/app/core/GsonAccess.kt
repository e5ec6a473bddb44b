package app.core

import com.google.gson.Gson

/** The app's Gson (see AppUtils.getGson: Realm fields excluded, the app's deserializers). */
fun getGson(): Gson = AppUtils.getGson()
