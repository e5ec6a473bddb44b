/*
 * Copies two boolean text flags of a ComposeBaseFragment into a Bundle and back through the
 * android-state Injector contract, so they survive state saving.
 */
package de.tallator.bibflirt.ui.compose

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

open class `ComposeBaseFragment$$StateSaver`<T : ComposeBaseFragment> : Injector.Object<T>() {
	override fun save(target: T, state: Bundle) {
		// These keys must match the ones read in restore; renaming only one loses that value.
		HELPER.putBoolean(state, "HasText", target.hasText)
		HELPER.putBoolean(state, "TextEnough", target.isTextEnough)
	}

	override fun restore(target: T, state: Bundle) {
		target.hasText = HELPER.getBoolean(state, "HasText")
		target.isTextEnough = HELPER.getBoolean(state, "TextEnough")
	}

	companion object {
		/**
		 * Stays empty, because booleans need no custom bundler.
		 */
		private val BUNDLERS = HashMap<String, Bundler<*>>()
		private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.compose.ComposeBaseFragment\$\$StateSaver", BUNDLERS)
	}
}
