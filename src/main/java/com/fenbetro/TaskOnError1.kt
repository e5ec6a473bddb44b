/*
 * A one-argument function that passes its stored throwable and the given context to the task
 * handler's onError.
 */
package com.fenbetro

import android.content.Context
import kotlin.jvm.internal.Lambda

class TaskOnError1(
		private val task: Task<*>,
		private val throwable: Throwable,
) : Lambda<Unit>(1), (Context) -> Unit {

	override fun invoke(context: Context) {
		task.handler.onError(context, throwable)
	}
}
