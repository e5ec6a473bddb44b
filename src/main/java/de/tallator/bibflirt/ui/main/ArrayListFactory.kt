/*
 * Each invocation yields a new empty ArrayList of nullable values.
 */
package de.tallator.bibflirt.ui.main

object ArrayListFactory : () -> ArrayList<Any?> {
	override fun invoke(): ArrayList<Any?>{
		return ArrayList()
	}
}
