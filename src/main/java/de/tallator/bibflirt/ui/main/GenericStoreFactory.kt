/*
 * Returns a newly constructed a_2 of nullable values per call.
 */
package de.tallator.bibflirt.ui.main

import r.a_2

object GenericStoreFactory : () -> a_2<Any?> {
	override fun invoke(): a_2<Any?>{
		return a_2()
	}
}
