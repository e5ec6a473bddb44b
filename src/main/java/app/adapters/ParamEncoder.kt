/*
 * Turns each key and value into a "key=value" string, URL-encoding only the value as UTF-8, and
 * appends it to the shared list.
 */
package app.adapters

import com.facebook.GraphRequest
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale

class ParamEncoder(val pairs: ArrayList<String>) : GraphRequest.e_2 {
    override fun a(key: String, value: String) {
        pairs.add(String.format(Locale.US, "%s=%s", key, URLEncoder.encode(value, "UTF-8")))
    }
}
