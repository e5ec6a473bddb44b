package de.tallator.bibflirt.ui.dialogs

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

/*
 * Written for the build: the notes list builds its info dialogs (profile picture missing, first
 * like) with this builder, which the first commit lacks. The dialog is a GeneralDialogFragment.
 */
object InfoDialog {

    /** A one-line info dialog: title, state icon, a positive button and a dismiss path. */
    class Builder(val context: FragmentActivity) {
        @StringRes var title: Int = 0
        @DrawableRes var stateIcon: Int = GeneralDialogFragment.NONE
        /** The title's colour (resource); used for the positive button text. */
        @ColorRes var titleTextColor: Int = GeneralDialogFragment.NONE
        /** The text colour on a coloured background (resource); used for the icon tint. */
        @ColorRes var contentTextColor: Int = GeneralDialogFragment.NONE
        /** The icon background (a colour value). */
        @ColorInt var backgroundColor: Int = GeneralDialogFragment.NONE
        var positiveButton: Boolean = false
        @StringRes var positiveButtonText: Int = 0
        var positiveButtonClick: () -> Unit = {}
        var negativeButtonClick: () -> Unit = {}

        fun build(): GeneralDialogFragment {
            val info = this
            return GeneralDialogFragment.Builder(context).apply {
                titleRes = info.title
                iconRes = info.stateIcon
                positiveTextColor = info.titleTextColor
                iconColorFilterRes = info.contentTextColor
                iconBackgroundColor = info.backgroundColor
                if (info.positiveButton) positiveTextRes = info.positiveButtonText
                cancelable = true
                onPositiveCallback = info.positiveButtonClick
                onNegativeCallback = info.negativeButtonClick
                onDismissCallback = info.negativeButtonClick
            }.build()
        }
    }
}
