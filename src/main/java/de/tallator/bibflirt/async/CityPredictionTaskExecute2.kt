package de.tallator.bibflirt.async

import kotlin.jvm.internal.FunctionReferenceImpl
import z.a.a

/**
 * A function reference to a.e that hands each throwable to a.d.
 */
object CityPredictionTaskExecute2 : FunctionReferenceImpl(1, a::class.java, "e", "e(Ljava/lang/Throwable;)V", 0),
		(Throwable) -> Unit {
	override fun invoke(p1: Throwable) {
		a.d.d(p1)
	}
}
