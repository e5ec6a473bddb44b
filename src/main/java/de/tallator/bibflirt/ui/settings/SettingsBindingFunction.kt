/*
 * Builds a FragmentSettingsBinding from an already inflated settings layout by looking up each
 * required child view by its ID and passing them all, together with the root, to the binding's
 * constructor. The lookups run in a fixed order, each nested inside the previous one's null check,
 * so the first missing view ends the chain. A single mutable id variable tracks which lookup is
 * current, so the shared failure path can name the view that was absent. No state persists between
 * calls, and each call works only on the view it is given.
 */
package de.tallator.bibflirt.ui.settings

import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.google.android.material.slider.RangeSlider
import app.binding.FragmentSettingsBinding
import de.tallator.bibflirt.R

/**
 * As a singleton that implements the function type from View to binding, it can be passed anywhere
 * such a function is expected and called directly as SettingsBindingFunction(view).
 */
object SettingsBindingFunction : (View) -> FragmentSettingsBinding {
    /**
     * Returns only when all sixteen child lookups succeed and the root is a ScrollView. Otherwise
     * it throws, so callers never receive a partly filled binding.
     */
    override fun invoke(view: View): FragmentSettingsBinding {
        // Each step sets id just before its lookup, so at the throw id always matches the lookup
        // that returned null. For example, if imprintBtn is absent, id was last set to
        // R.id.imprintBtn, and the message names it.
        var id = R.id.accountSettingsBtn
        // findChildViewById returns null rather than throwing when no descendant has the ID, which
        // is why every result is checked before it is used.
        val accountSettingsBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.accountSettingsBtn)
        if (accountSettingsBtn != null) {
            id = R.id.imprintBtn
            val imprintBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.imprintBtn)
            if (imprintBtn != null) {
                id = R.id.loveNotesGenderForBtn
                val loveNotesGenderForBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.loveNotesGenderForBtn)
                if (loveNotesGenderForBtn != null) {
                    id = R.id.loveNotesGenderForTv
                    val loveNotesGenderForTv = ViewBindings.findChildViewById<TextView>(view, R.id.loveNotesGenderForTv)
                    if (loveNotesGenderForTv != null) {
                        id = R.id.loveNotesGenderFromBtn
                        val loveNotesGenderFromBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.loveNotesGenderFromBtn)
                        if (loveNotesGenderFromBtn != null) {
                            id = R.id.loveNotesGenderFromTv
                            val loveNotesGenderFromTv = ViewBindings.findChildViewById<TextView>(view, R.id.loveNotesGenderFromTv)
                            if (loveNotesGenderFromTv != null) {
                                id = R.id.loveNotesTypeBtn
                                val loveNotesTypeBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.loveNotesTypeBtn)
                                if (loveNotesTypeBtn != null) {
                                    id = R.id.loveNotesTypeTv
                                    val loveNotesTypeTv = ViewBindings.findChildViewById<TextView>(view, R.id.loveNotesTypeTv)
                                    if (loveNotesTypeTv != null) {
                                        id = R.id.peopleAgeRangeSlider
                                        val peopleAgeRangeSlider = ViewBindings.findChildViewById<RangeSlider>(view, R.id.peopleAgeRangeSlider)
                                        if (peopleAgeRangeSlider != null) {
                                            id = R.id.peopleAgeTv
                                            val peopleAgeTv = ViewBindings.findChildViewById<TextView>(view, R.id.peopleAgeTv)
                                            if (peopleAgeTv != null) {
                                                id = R.id.peopleAgeView
                                                val peopleAgeView = ViewBindings.findChildViewById<FrameLayout>(view, R.id.peopleAgeView)
                                                if (peopleAgeView != null) {
                                                    id = R.id.peopleGenderBtn
                                                    val peopleGenderBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.peopleGenderBtn)
                                                    if (peopleGenderBtn != null) {
                                                        id = R.id.peopleGenderTv
                                                        val peopleGenderTv = ViewBindings.findChildViewById<TextView>(view, R.id.peopleGenderTv)
                                                        if (peopleGenderTv != null) {
                                                            id = R.id.privacyBtn
                                                            val privacyBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.privacyBtn)
                                                            if (privacyBtn != null) {
                                                                // The root is cast rather than looked up. A root
                                                                // that is not a ScrollView throws ClassCastException
                                                                // here instead of the missing-view message, and only
                                                                // after the first fourteen lookups have succeeded.
                                                                val settingsContainer = view as ScrollView
                                                                id = R.id.termsBtn
                                                                // termsBtn and toolsBtn are searched after the cast,
                                                                // so their absence is reported only when the root is
                                                                // a ScrollView.
                                                                val termsBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.termsBtn)
                                                                if (termsBtn != null) {
                                                                    id = R.id.toolsBtn
                                                                    val toolsBtn = ViewBindings.findChildViewById<FrameLayout>(view, R.id.toolsBtn)
                                                                    if (toolsBtn != null) {
                                                                        // The same ScrollView fills both the first and the
                                                                        // sixteenth argument. The other arguments follow the
                                                                        // order of the lookups.
                                                                        return FragmentSettingsBinding(
                                                                            settingsContainer,
                                                                            accountSettingsBtn,
                                                                            imprintBtn,
                                                                            loveNotesGenderForBtn,
                                                                            loveNotesGenderForTv,
                                                                            loveNotesGenderFromBtn,
                                                                            loveNotesGenderFromTv,
                                                                            loveNotesTypeBtn,
                                                                            loveNotesTypeTv,
                                                                            peopleAgeRangeSlider,
                                                                            peopleAgeTv,
                                                                            peopleAgeView,
                                                                            peopleGenderBtn,
                                                                            peopleGenderTv,
                                                                            privacyBtn,
                                                                            settingsContainer,
                                                                            termsBtn,
                                                                            toolsBtn,
                                                                        )
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached by falling out of whichever nested if failed. getResourceName turns the numeric
        // id into its full resource name for the message, for example naming termsBtn when only
        // that view was missing. Despite the NullPointerException type, nothing was dereferenced
        // here; the exception reports a layout that lacks a required view.
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
    }
}
