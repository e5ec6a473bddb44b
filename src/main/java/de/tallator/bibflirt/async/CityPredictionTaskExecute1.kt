/*
 * A one-argument function bound to a View that forwards each list of city predictions to that
 * view's getCityPredictionResponse.
 */
package de.tallator.bibflirt.async

import app.core.base.tasks.CityPredictions
import app.core.base.tasks.CityPredictions.View
import kotlin.jvm.internal.FunctionReferenceImpl

class CityPredictionTaskExecute1(view: View) : FunctionReferenceImpl(1, view, View::class.java, "getCityPredictionResponse", "getCityPredictionResponse(Ljava/util/List;)V", 0),
		(List<CityPredictions>) -> Unit {

	override fun invoke(p1: List<CityPredictions>) {
		(receiver as View).getCityPredictionResponse(p1)
	}
}
