package de.tallator.bibflirt.logging

import app.core.common.logging.LoggingTree
import timber.log.Timber

/**
 * Throwable whose stack trace starts at the first frame outside Timber and LoggingTree, so logs
 * point at the caller.
 */
class StackTraceRecorder(detailMessage: String) : Throwable(detailMessage) {
	override fun fillInStackTrace(): Throwable {
		super.fillInStackTrace()
		// becomes 1 at the first frame outside the logging classes; later frames are all kept
		var startAt = 0
		val stackTrace = stackTrace

		val copy: MutableList<StackTraceElement> = ArrayList()
		for (e in stackTrace) {

			// Only the leading run of logging frames is dropped; a logging frame after a caller
			// frame is kept.
			if (startAt == 0) {
				if (e.className.contains(Timber::class.java.name) ||
					e.className == LoggingTree::class.java.name) {
					continue
				}
			}

			copy.add(e)
			startAt = 1
		}

		this.stackTrace = copy.toTypedArray()

		return this
	}
}
