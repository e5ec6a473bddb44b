package app.toolbar

import androidx.fragment.app.DialogFragment

/** The base of the app's Hilt dialog fragments: a plain AndroidX DialogFragment. */
abstract class ToolbarDialogFragment : DialogFragment()
