/*
 * Shows a list dialog built from the "values" string array in the arguments, with an optional
 * "title" and "message". When an item is tapped, the key at that position and the "key" argument
 * go to the host activity's MiscPickerListener.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import logging.AppLog
import app.toolbar.ToolbarDialogFragment as BaseDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MiscPickerDialog : BaseDialogFragment() {
  interface MiscPickerListener {
    fun onValuePicked(key: String, value: String)
  }

  var title: String? = null

  var message: String? = null
  var keys: Array<String>? = null
  var values: Array<String>? = null
  lateinit var selectedKey: String

  var listener: MiscPickerListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    try {
      listener = activity as MiscPickerListener
    } catch (e: ClassCastException) {
      // The listener stays null, and picks are then silently dropped.
      AppLog.logger.error(null, e)
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    title = if (arguments!!.containsKey("title")) {
      arguments!!.getString("title")
    } else {
      null
    }
    message = if (arguments!!.containsKey("message")) {
      arguments!!.getString("message")
    } else {
      null
    }
    keys = arguments!!.getStringArray("keys")
    values = arguments!!.getStringArray("values")
    // Throws if the arguments lack "key".
    selectedKey = arguments!!.getString("key")!!

    val builder = MaterialAlertDialogBuilder(context!!)
    title?.let { builder.setTitle(it) }
    message?.let { builder.setMessage(it) }
    // Keys and values are matched by position, so keys needs at least as many entries as values.
    builder.setItems(values) { _, pos ->
      listener?.onValuePicked(keys!![pos], selectedKey)
    }
    return builder.create()
  }
}
