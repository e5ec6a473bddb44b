/*
 * Builds a label, "Applink" or "Unclassified", with the optional detail appended in parentheses,
 * e.g. "Applink(x)".
 */
package app.applink

class ApplinkLabel(
        private val detail: String?,
        private val applink: Boolean
) {
    override fun toString(): String {
        val labelBase = if (applink) "Applink" else "Unclassified"

        return if (detail != null) {
            "$labelBase($detail)"
        } else {
            labelBase
        }
    }
}
