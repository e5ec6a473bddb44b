/*
 * Copies the fragment's isDataValid flag into a Bundle under the key "DataValid" and back again,
 * each time after the parent saver handles the inherited state.
 */
package de.tallator.bibflirt.ui.compose

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import java.util.HashMap

class `ComposeReconnectFragment$$StateSaver`<T: ComposeReconnectFragment> : `ComposeBaseFragment$$StateSaver`<T>() {

  companion object {
      private val BUNDLERS = HashMap<String, Bundler<*>>()
      private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.compose.ComposeReconnectFragment\$\$StateSaver", BUNDLERS)
  }

  override fun restore(`target`: T, bundle: Bundle) {
      // Base-class state is restored before this subclass's flag is set.
      super.restore(target, bundle)
      `target`.isDataValid = HELPER.getBoolean(bundle, "DataValid")
  }

  override fun save(target: T, bundle: Bundle) {
      super.save(target, bundle)
      // The key must match the one read in restore.
      HELPER.putBoolean(bundle, "DataValid", target.isDataValid)
  }
}
