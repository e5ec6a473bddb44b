package de.tallator.bibflirt.async

import kotlin.jvm.internal.FunctionReferenceImpl
import timber.log.Timber

/**
 * A function reference to Timber.e, which it hands each throwable to.
 */
object ListPicturesTaskExecute2 : FunctionReferenceImpl(1, Timber::class.java, "e", "e(Ljava/lang/Throwable;)V", 0),
		(Throwable) -> Unit {
	override fun invoke(p1: Throwable) {
		Timber.e(p1)
	}
}
