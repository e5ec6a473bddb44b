/*
 * Builds an info dialog congratulating the user on inviting friends, with a title, message, icon
 * and the theme's primary color, then shows it through DialogPresenter. All of this happens in
 * onCreate, after super.onCreate. Every builder property is set before build(). The built dialog
 * is not cancelable and takes an ActivityDialogCallback wrapping this activity.
 */
package de.tallator.bibflirt.ui.dialogs

import android.os.Bundle

import androidx.fragment.app.FragmentManager

import dialog.ActivityDialogCallback
import dialog.InfoDialog

import de.tallator.bibflirt.AppResourceIds
import de.tallator.bibflirt.AppDrawableIds

import base.BaseActivity

import res.AttrIds

import fragment.DialogPresenter

import theme.ThemeColors

import util.Texts

/**
 * Displays a success message when a user invites their friends
 **/
class ActivityInviteFriendsSuccessDialog : BaseActivity() {


    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = InfoDialog.Builder(this)
        builder.titleRes = AppResourceIds.activity_invite_friends_congrats
        builder.message = Texts.Instance.getText(AppResourceIds.activity_invite_friends_congrats_txt)
        builder.iconRes = AppDrawableIds.ic_drawer_free_credit

        // -1 here, together with 0 from a second lookup, marks an attribute that could not be resolved
        val colorResource = ThemeColors.resolveColor(this, AttrIds.colorPrimary, -1)

        // Throwing here ends onCreate before anything is built, so no dialog is shown when the
        // color lookup fails.
        if (colorResource == -1 && ThemeColors.resolveColor(this, AttrIds.colorPrimary, 0) == 0) {
            throw IllegalStateException("colorPrimary could not be loaded")
        }

        builder.color = colorResource
        builder.cancelable = false
        builder.setCallback(ActivityDialogCallback(this))
        val dialog = builder.build()

        // The fragment manager comes from the builder's activity rather than from this, so the
        // dialog is shown through whatever activity the builder holds.
        val supportFragmentManager: FragmentManager = builder.activity.supportFragmentManager
        DialogPresenter.show(builder.activity, dialog, supportFragmentManager)
    }
}
