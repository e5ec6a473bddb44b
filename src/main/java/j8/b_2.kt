package j8

/** Gson's @SerializedName under the minified name j8.b_2 (the JSON field name of a property). */
typealias b_2 = com.google.gson.annotations.SerializedName
