package alerts

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Builder of the settings screen's single-choice dialogs (gender, age and note-type filters). The
 * callers only pass kind 0, the plain Material alert dialog.
 */
class ChoiceDialogBuilder(val kind: Int, context: Context) : MaterialAlertDialogBuilder(context)
