package app.core

import com.google.gson.Gson

/** The app's Gson (see AppUtils.getGson). */
val gson: Gson get() = AppUtils.getGson()
