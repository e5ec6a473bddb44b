package com.fenbetro

import android.content.Context
import kotlin.jvm.internal.Lambda

class TaskOnSuccess1(
		private val task: Task<*>,
		private val result: Any?,
) : Lambda<Unit>(1), (Context) -> Unit {

	/**
	 * The handler is cast to SuccessHandler, so a mismatched handler ends up in onError.
	 */
	override fun invoke(context: Context) {
		try {
			@Suppress("UNCHECKED_CAST")
			(task.handler as SuccessHandler)
					.onSuccess(context, result)
		} catch (t: Throwable) {
			// A failure inside the success callback is reported through the error callback.
			task.handler.onError(context, t)
		}
	}
}
