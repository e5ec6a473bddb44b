/*
 * Helpers that build a colon-joined string of Base64 SHA-1 hashes of the app's signing signatures,
 * or an empty string if the package or algorithm is missing, and escape a byte source into a
 * printable C-style string.
 */
package app.util2

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import bytes.ByteSource
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppUtils {
	@JvmStatic
	@SuppressLint("PackageManagerGetSignatures")
	fun getSignatureHash(context: Context): String {
		return try {
			@Suppress("DEPRECATION")
			val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
			val signatures = packageInfo.signatures
			val everything = StringBuilder()
			val md = MessageDigest.getInstance("SHA1")
			for (signature in signatures) {
				md.update(signature.toByteArray())
				// digest() resets the MessageDigest, so each entry hashes one signature on its
				// own; Base64.DEFAULT also ends each entry with a newline.
				everything.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
				everything.append(":")
			}
			if (everything.isNotEmpty()) {
				// Drops the trailing colon; with no signatures the builder stays empty and nothing
				// is removed.
				everything.setLength(everything.length - 1)
			}
			everything.toString()
		} catch (e: PackageManager.NameNotFoundException) {
			""
		} catch (e: NoSuchAlgorithmException) {
			""
		}
	}

	@JvmStatic
	fun escapeBytes(input: ByteSource): String {
		val result = StringBuilder(input.size())
		for (i in 0 until input.size()) {
			val b = input[i].toInt()
			when (b) {
				0x07 -> result.append("\\a")
				'\b'.code -> result.append("\\b")
				'\t'.code -> result.append("\\t")
				'\n'.code -> result.append("\\n")
				0x0b -> result.append("\\v")
				'\u000c'.code -> result.append("\\f")
				'\r'.code -> result.append("\\r")
				'\"'.code -> result.append("\\\"")
				'\''.code -> result.append("\\\'")
				'\\'.code -> result.append("\\\\")
				else ->  // Only ASCII characters between 0x20 (space) and 0x7e (tilde) are
					// printable.  Other byte values must be escaped.
					if (b >= 0x20 && b <= 0x7e) {
						result.append(b.toChar())
					} else {
						result.append('\\')
						// Non-printable bytes become a backslash and three octal digits from the
						// low eight bits, for example 0x1b gives 0, 3, 3 and so backslash 033.
						result.append((0x30 + (b ushr 6 and 0x3)).toChar())
						result.append((0x30 + (b ushr 3 and 0x7)).toChar())
						result.append((0x30 + (b and 0x7)).toChar())
					}
			}
		}
		return result.toString()
	}
}
