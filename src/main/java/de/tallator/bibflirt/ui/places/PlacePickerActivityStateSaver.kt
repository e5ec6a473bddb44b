package de.tallator.bibflirt.ui.places

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `PlacePickerActivity$$StateSaver`<T : PlacePickerActivity> : Injector.Object<T>() {
  /**
   * Saves the state of the target into the given Bundle.
   *
   * @param target назначение
   * @param state  бандл
   */
  override fun save(target: T, state: Bundle) {
    // The key "SearchQuery" must match the one restore reads.
    `PlacePickerActivity$$StateSaver`.HELPER.putString(state, "SearchQuery", target.searchQuery)
  }

  /**
   * Restores the state from the given Bundle into the target.
   *
   * @param target назначение
   * @param state  бандл
   */
  override fun restore(target: T, state: Bundle) {
    // This overwrites the field's empty default before onStart checks whether the query is empty.
    target.searchQuery = `PlacePickerActivity$$StateSaver`.HELPER.getString(state, "SearchQuery")
  }

  companion object {
    private val HELPER: InjectionHelper
    /**
     * No custom bundlers are registered because only a String is stored.
     */
    private val BUNDLERS = HashMap<String, Bundler<*>>()

    init {
      HELPER = InjectionHelper("de.tallator.bibflirt.ui.places.PlacePickerActivity\$\$StateSaver", BUNDLERS)
    }
  }
}
