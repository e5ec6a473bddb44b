/*
 * Registration step that collects a first name and a gender and then moves on to the
 * end-of-registration screen. The gender field and the continue button share one throttled click
 * listener: the field opens a choice dialog, and the button validates the input. Gender counts as
 * chosen when the shared "gender" preference holds a value of zero or more, so the check reads
 * AppConfig rather than fragment state. On success the name is saved and the activity's fragment
 * container is swapped in a back-stack transaction.
 */
package registration

import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import app.binding.viewBind
import app.ui.base.LoggingFragment
import app.util.AppContext2
import app.util.ClickThrottle
import app.util.Validators
import app.core.hideKeyboard
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentFillregistrationBinding
import de.tallator.bibflirt.ui.registration.RegistrationActivity
import pusher.AppConfig

class FillRegistrationFragment : LoggingFragment(R.layout.fragment_fillregistration) {

    /**
     * Dispatches on the clicked view's id; any other id matches no branch and does nothing.
     */
    private val clickListener: (View) -> Unit = {
        when (it.id) {
            R.id.genderEt -> {
                hideKeyboard(activity!!)
                // The options are ordered male then female, and the same array goes to
                // GenderSelectionListener, so the listener sees the order the dialog shows.
                val options = arrayOf<CharSequence>(context!!.resources.getString(R.string.fragment_compose_male), context!!.resources.getString(R.string.fragment_compose_female))
                val builder = s5.b_2(context!!, 0)
                builder.d(R.string.fragment_registrationdata_hint_gender)
                // single-choice list of the options with the first one checked
                val params = builder.a
                params.n = options
                params.p = GenderSelectionListener(this, options)
                params.u = 0
                params.t = true
                builder.b()
            }

            R.id.continueBtn -> {
                // A missing key reads as -1, so until a gender is stored this check fails and the
                // field gets an error.
                val hasGender = AppConfig.getForAll().getInt("gender", -1) >= 0
                val firstnameEtInput = binding.firstnameEt.text.toString()
                val validName: Boolean = Validators.isValidName(firstnameEtInput)
                // The error text depends on trimmed length: " a " trims to one character and gets
                // the too-short message, while "a1" has two characters and gets the invalid-signs
                // message.
                if (!validName) binding.firstnameEt.error = if (firstnameEtInput.trim().length>=2)
                    context!!.resources.getString(R.string.misc_inputerror_username_invalidsigns)
                else context!!.resources.getString(R.string.misc_inputerror_username_tooshort)
                // The name and gender checks run independently, so both errors can be shown at
                // once.
                if (!hasGender) binding.genderEt.error =
                    AppContext2.getFormattedAppString(R.string.fragment_registrationdata_hint_gender)

                if (validName && hasGender) {
                    hideKeyboard(activity!!)
                    val registrationActivity = activity!! as RegistrationActivity
                    // While the activity is finishing, no transaction runs and the name is not
                    // saved.
                    if (!registrationActivity.isFinishing) {
                        // The saved name comes from the activity's stepFragment binding rather
                        // than this fragment's field, and is stored under "firstname" in the
                        // shared config.
                        registrationActivity.stepFragment!!.binding.firstnameEt.text.toString()
                                .let { firstnameEtTxt -> AppConfig.getForAll().edit { putString("firstname", firstnameEtTxt) } }

                        val transaction = registrationActivity.supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(R.anim.animation_fragments_enter, R.anim.animation_fragments_exit,
                                R.anim.animation_fragments_pop_enter, R.anim.animation_fragments_pop_exit)
                        transaction.replace(R.id.fragmentContainer, registrationActivity.endRegistrationFragment!!)
                        // The back-stack entry lets the back button return to this form, and the
                        // pop animations play on that return.
                        transaction.addToBackStack(null)
                        transaction.commit()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no key listener the field cannot be typed into, so it acts as a tap target for the
        // dialog.
        binding.genderEt.keyListener = null
        // Both views use clickListener, each wrapped in its own ClickThrottle with 200L.
        binding.genderEt.setOnClickListener(ClickThrottle(200L, clickListener))
        binding.continueBtn.setOnClickListener(ClickThrottle(200L, clickListener))
        binding.genderEt.setOnEditorActionListener(EditorActionListener(this))
    }


    /**
     * Bound through viewBind; clickListener reads it only when a click arrives, which happens
     * after onViewCreated has set the listeners.
     */
    private val binding: FragmentFillregistrationBinding by viewBind(FillRegistrationBindFunction.BIND_FUNCTION)
}
