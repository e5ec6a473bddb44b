package app.registration

import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import api.getAppPrefs
import app.base.BaseFragment
import app.core.PriceFormatter
import app.core.DebouncedClickListener
import app.core.hideKeyboard
import app.core.InputValidators
import android.view.inputmethod.EditorInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.utils.viewBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentFillregistrationBinding
import de.tallator.bibflirt.ui.registration.RegistrationActivity

/**
 * A [androidx.fragment.app.Fragment] that handles user input for first name and gender during registration
 */
class FillRegistrationFragment : BaseFragment(R.layout.fragment_fillregistration) {

    // delegate view binding
    val binding: FragmentFillregistrationBinding by viewBinding(FillRegistrationBinder)

    // click listener for gender edit view and continue button
    val clickListener: (View) -> Unit = { v: View ->
        when (v.id) {
            R.id.genderEt -> {
                /**
                 * open gender selection dialog
                 */
                hideKeyboard(activity!!)
                // Order matters: the chosen index is stored as gender, so 0 means male and 1
                // female.
                val items = arrayOf<CharSequence>(context!!.resources.getString(R.string.fragment_compose_male),
                    context!!.resources.getString(R.string.fragment_compose_female))
                val dialogBuilder = MaterialAlertDialogBuilder(context!!)
                // set the gender hint as dialog text
                dialogBuilder.setTitle(R.string.fragment_registrationdata_hint_gender)
                dialogBuilder.setSingleChoiceItems(items, 0, GenderDialogListener(this, items))
                dialogBuilder.show()
            }
            // Gender is read from preferences written by GenderDialogListener, not from the
            // genderEt text.
            R.id.continueBtn -> {
                /**
                 * proceed to next registration step
                 */
                val genderInt = getAppPrefs().getInt("gender", -1)
                // -1 is the default when no gender was ever picked, so any stored index counts as
                // valid.
                val hasValidGender = genderInt >= 0

                // validate the first name
                val nameText = binding.firstnameEt.text.toString()
                // Name and gender are checked separately so both errors can show at once.
                val hasValidName = InputValidators.isValidName(nameText)

                // input for user name field is not valid
                if (!hasValidName) {
                    binding.firstnameEt.error =
                        if (nameText.trim().length < 2)
                            context!!.resources.getString(R.string.misc_inputerror_username_tooshort)
                        else
                            context!!.resources.getString(R.string.misc_inputerror_username_invalidsigns)
                }

                // input for gender is not valid
                if (!hasValidGender) {
                    binding.genderEt.error = PriceFormatter.instance.getAppString(R.string.fragment_registrationdata_hint_gender)
                }

                // input for both fields is valid
                if (hasValidName && hasValidGender) {
                    // hide keyboard
                    hideKeyboard(activity!!)

                    // retrieve parent registration activity from context
                    val registrationActivity = activity as RegistrationActivity?

                    if (!registrationActivity!!.isFinishing) {
                        // retrieve FillRegistrationFragment
                        val dataFragment = registrationActivity.dataFragment

                        // save first name to shared preferences
                        getAppPrefs().edit {
                            // The name is read back through the activity's dataFragment, which
                            // must be non-null, not taken from nameText.
                            putString("firstname", dataFragment!!.binding.firstnameEt.text.toString())
                        }

                        // retrieve EndRegistrationFragment fragment
                        val endFragment = registrationActivity.endRegistrationFragment

                        // swap in EndRegistrationFragment
                        registrationActivity.supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.animation_fragments_enter,
                                R.anim.animation_fragments_exit,
                                R.anim.animation_fragments_pop_enter,
                                R.anim.animation_fragments_pop_exit
                            )
                            .replace(R.id.fragmentContainer, endFragment!!)
                            .addToBackStack(null)
                            .commit()
                    }
                }
            }
        }
    }

    /*
     * overwritten Fragment lifecycle method(s)
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null keyListener makes genderEt non-typeable, so gender can only be set through the
        // dialog.
        binding.genderEt.keyListener = null

        // setup listeners for gender edit view and continue button
        binding.genderEt.setOnClickListener(DebouncedClickListener(clickListener))
        // Both views share one listener, which dispatches on the view id.
        binding.continueBtn.setOnClickListener(DebouncedClickListener(clickListener))

        // set editor action listener for the gender edit view
        binding.genderEt.setOnEditorActionListener { _, actionId, _ ->
            // Done on the gender field continues, as the continue button does.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.continueBtn.performClick()
                true
            } else false
        }
    }
}
