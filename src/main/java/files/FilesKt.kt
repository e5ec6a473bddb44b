/*
 * Path helpers. getExtension takes the text after the last dot of the name. resolve appends a path
 * to this file unless getParseRootLength finds a root in it.
 */
package files

import java.io.File

fun File.getExtension(): String =
    name.substringAfterLast('.', "")

fun File.resolve(path: String) = File(path).let {
    val pathPrefixLength = getParseRootLength(it.path)
    // Rooted paths are returned as they are; otherwise one separator joins them, e.g. "a" with "b"
    // and "a/" with "b" both give "a/b".
    if (pathPrefixLength > 0) it else {
        val fileAsString = this.toString()
        when {
            fileAsString.isEmpty() || fileAsString.endsWith(File.separatorChar) -> File(fileAsString + it)
            else -> File(fileAsString + File.separatorChar + it)
        }
    }
}

// Length of the root prefix of the path: a leading separator, a network share or a drive; 0 for relative paths.
fun getParseRootLength(path: String): Int {
    val separatorIdx = path.indexOf(File.separatorChar)
    return when {
        separatorIdx == 0 ->
            if (path.length <= 1) {
                1
            } else if (path[1] == File.separatorChar) {
                // Network share example: "//host/share/x" finds separators at 6 and 12 and returns
                // 13; a missing second separator gives the whole length.
                path.indexOf(File.separatorChar, 2).takeIf { it >= 0 }?.let {
                    path.indexOf(File.separatorChar, it + 1).takeIf { it >= 0 }?.let { it + 1 } ?: path.length
                } ?: 1
            } else {
                1
            }
        separatorIdx <= 0 -> if (separatorIdx < 0 && path.endsWith(':')) path.length else 0
        else -> if (path[separatorIdx - 1] == ':') separatorIdx + 1 else if (separatorIdx < 0 && path.endsWith(':')) path.length else 0
    }
}
