/*
 * Builds FragmentPhoneBinding from a root view and is the factory that PhoneFragment passes to
 * viewBinding. It first looks up every required child id and throws through missing as soon as one
 * is absent, so a layout mismatch fails with the resource name instead of a later null. Lookups
 * whose result is not kept still serve as these presence checks. Only after all succeed does it
 * delegate to FragmentPhoneBinding.bind.
 */
package de.tallator.bibflirt.ui.login.phone

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentPhoneBinding

object PhoneFragmentBinder: (View) -> FragmentPhoneBinding {
    override fun invoke(rootView: View): FragmentPhoneBinding {
        val ccp = ViewBindings.findChildViewById<CountryCodePicker>(rootView, R.id.ccp)
            ?: missing(rootView, R.id.ccp)

        val disclaimerBtn = ViewBindings.findChildViewById<TextView>(rootView, R.id.disclaimerBtn)
            ?: missing(rootView, R.id.disclaimerBtn)

        ViewBindings.findChildViewById<Guideline>(rootView, R.id.guidelineEnd)
            ?: missing(rootView, R.id.guidelineEnd)

        ViewBindings.findChildViewById<Guideline>(rootView, R.id.guidelineStart)
            ?: missing(rootView, R.id.guidelineStart)

        ViewBindings.findChildViewById<View>(rootView, R.id.line1)
            ?: missing(rootView, R.id.line1)

        val phoneNumberEt = ViewBindings.findChildViewById<TextInputEditText>(rootView, R.id.phoneNumberEt)
            ?: missing(rootView, R.id.phoneNumberEt)

        ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.phoneNumberLayout)
            ?: missing(rootView, R.id.phoneNumberLayout)

        ViewBindings.findChildViewById<TextView>(rootView, R.id.phoneNumberTv)
            ?: missing(rootView, R.id.phoneNumberTv)

        val sendSmsBtn = ViewBindings.findChildViewById<Button>(rootView, R.id.sendSmsBtn)
            ?: missing(rootView, R.id.sendSmsBtn)

        ViewBindings.findChildViewById<TextView>(rootView, R.id.subtitle)
            ?: missing(rootView, R.id.subtitle)

        ViewBindings.findChildViewById<TextView>(rootView, R.id.title)
            ?: missing(rootView, R.id.title)

        val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(rootView, R.id.toolbar)
            ?: missing(rootView, R.id.toolbar)

        // The root must itself be a ConstraintLayout; any other root type throws
        // ClassCastException here.
        return FragmentPhoneBinding.bind(rootView as ConstraintLayout)
    }

    /**
     * Returning Nothing lets each elvis branch end the expression, and getResourceName puts the
     * readable "package:type/name" of the id into the message.
     */
    private fun missing(rootView: View, id: Int): Nothing {
        val name = rootView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $name")
    }
}
