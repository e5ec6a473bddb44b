package core

/**
 * Text size choice of chat bubbles (ConversationAdapter): a short message made only of emoji is
 * shown large, everything else at the normal size.
 */
object MessageTextStyle {

    fun useLargeText(text: String?): Boolean {
        val t = text?.trim() ?: return false
        if (t.isEmpty() || t.codePointCount(0, t.length) > 8) return false
        var i = 0
        while (i < t.length) {
            val cp = t.codePointAt(i)
            if (Character.isLetterOrDigit(cp) || Character.isWhitespace(cp) ||
                Character.getType(cp) == Character.OTHER_PUNCTUATION.toInt()) return false
            i += Character.charCount(cp)
        }
        return true
    }
}
