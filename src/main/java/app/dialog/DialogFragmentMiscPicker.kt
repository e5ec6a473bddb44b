/*
 * Shows a plain item list built from the values argument, with an optional title and message, and
 * hands item clicks to a picker click listener that receives this fragment. The arguments are read
 * in onCreateDialog, so the title, message, keys, values and key fields are filled only once the
 * dialog is built.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import app.base.BaseDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import timber.log.Timber

class DialogFragmentMiscPicker : BaseDialogFragment() {
    var title: String? = null
    var message: String? = null
    var keys: Array<String>? = null
    var values: Array<String>? = null
    var key: String? = null

    var listener: DialogFragmentMiscPickerEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A host activity without the listener interface leaves listener null and only logs a
        // warning.
        try { listener = activity as DialogFragmentMiscPickerEventListener }
        catch (exception: ClassCastException) { Timber.w(exception) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments!!.let {
            title = if (it.containsKey(ARGUMENT_TITLE)) it.getString(ARGUMENT_TITLE) else null
            message = if (it.containsKey(ARGUMENT_MESSAGE)) it.getString(ARGUMENT_MESSAGE) else null
            keys = it.getStringArray(ARGUMENT_KEYS)
            values = it.getStringArray(ARGUMENT_VALUES)
            // key must be present in the arguments, otherwise this line throws.
            key = it.getString(ARGUMENT_KEY)!!
        }

        val builder = MaterialAlertDialogBuilder(context!!)

        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        builder.setItems(values, MiscPickerClickListener(this))

        return builder.create()
    }

    interface DialogFragmentMiscPickerEventListener { fun onMiscPicked(key: String?, value: String?) }

    companion object {
        private const val ARGUMENT_TITLE = "title"
        private const val ARGUMENT_MESSAGE = "message"
        private const val ARGUMENT_KEYS = "keys"
        private const val ARGUMENT_VALUES = "values"
        private const val ARGUMENT_KEY = "key"
    }
}
