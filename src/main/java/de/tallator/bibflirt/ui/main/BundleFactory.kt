/*
 * Supplies a fresh empty Bundle wherever a () -> Bundle is needed.
 */
package de.tallator.bibflirt.ui.main

import android.os.Bundle

object BundleFactory: () -> Bundle {

  override fun invoke(): Bundle{
		return Bundle()
	}

	
}
