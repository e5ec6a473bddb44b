/*
 * Collects the new member's first name and gender, validates both when continue is pressed, stores
 * the first name in shared preferences and then moves the registration activity's container on to
 * its end registration fragment. A single click listener serves both the gender field and the
 * continue button, and the gender field opens a single-choice dialog that hands its choices to
 * GenderChoiceListener. Gender counts as chosen only once the "gender" preference holds a value of
 * 0 or more. This fragment reads that key but never writes it.
 */
package de.tallator.bibflirt.ui.registration

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import com.google.android.material.button.MaterialButton
import de.tallator.bibflirt.R
import de.tallator.bibflirt.manager.Prefs
import app.base.BaseFragment
import de.tallator.bibflirt.utils.UtilsAndroid
import app.core.hideKeyboard
import de.tallator.bibflirt.utils.isValidName
import de.tallator.bibflirt.utils.onClick

// Neumitglied-Anmeldung fertig machen Fragment.
// => Geschlecht auswählen
class FillRegistrationFragment : BaseFragment(R.layout.fragment_fillregistration) {

	/**
	 * Shared by the gender field and the continue button, it dispatches on the clicked view's id;
	 * any other id does nothing.
	 */
	private val clickListener: (View) -> Unit = {

		when (it.id) {
			R.id.genderEt -> {
				openGenderDialog()
			}

			R.id.continueBtn -> {

				// The default of -1 stands for no stored choice, so a stored 1 passes and a
				// missing key fails.
				val isGenderValid = Prefs.sharedPrefs.getInt("gender", -1) >= 0

				val usernameView = requireView().findViewById<EditText>(R.id.firstnameEt)
				val username = usernameView.text.toString()

				// Username darf erst ab 2 Zeichen Länge gültig sein
				val isUsernameValid = username.isValidName()

				if (!isUsernameValid) {
					// Picks the message: " a " trims to length 1 and gets too-short, while a name
					// with 2 or more trimmed characters that still fails validation gets
					// invalid-signs.
					val text = if (username.trim().length < 2) {
						getString(R.string.misc_inputerror_username_tooshort)
					} else {
						getString(R.string.misc_inputerror_username_invalidsigns)
					}

					requireView().findViewById<EditText>(R.id.firstnameEt).error = text
				}

				// Both checks run independently, so both fields can show an error at the same
				// time.
				if (!isGenderValid) {
					requireView().findViewById<EditText>(R.id.genderEt).error = UtilsAndroid.getAppString(R.string.fragment_registrationdata_hint_gender)
				}

				// alles ok... speichere smitgliedsname und displatche in nächstes Fragment
				if (isUsernameValid && isGenderValid) {
					// verstecke Tastatur
					activity!!.hideKeyboard()

					(activity as RegistrationActivity).apply {
						// Stops before saving or navigating while the activity is finishing, so no
						// transaction is committed on a closing activity.
						if (isFinishing) {
							return@apply
						}

						// Speichere Vorname
						val fillFragment = this@FillRegistrationFragment
						// The first name is read again from this fragment's view.
						Prefs.sharedPrefs.edit {
							// The untrimmed text is stored, including any leading or trailing
							// spaces that passed validation.
							putString("firstname", fillFragment.requireView().findViewById<EditText>(R.id.firstnameEt).text.toString())
						}
						supportFragmentManager.beginTransaction().apply {
							setCustomAnimations(R.anim.animation_fragments_enter, R.anim.animation_fragments_exit, R.anim.animation_fragments_pop_enter, R.anim.animation_fragments_pop_exit)
							// Replace plus addToBackStack lets the back button return to this
							// fragment with its entries intact.
							replace(R.id.fragmentContainer, endRegistrationFragment!!)
							addToBackStack(null)
							commit()
						}
					}
				}
			}
		}
	}

	// Geschlechterauswahl
	private fun openGenderDialog() {
		activity!!.hideKeyboard()

		// Index 0, the first entry in choices, is preselected every time the dialog opens.
		var preselectedItem = 0 // default fallback

		val choices = arrayOf(getString(R.string.fragment_compose_male),
							  getString(R.string.fragment_compose_female))
		val builder = AlertDialog.Builder(requireContext()).apply {
			setTitle(R.string.fragment_registrationdata_hint_gender)
			// The order of choices fixes the indices the listener receives: 0 for the male string,
			// 1 for the female string.
			setSingleChoiceItems(choices, preselectedItem, GenderChoiceListener(this@FillRegistrationFragment, choices))
		}.create()
		builder.show()
	}

	companion object {
		private const val defaultIndex = 0
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Removing the key listener blocks typing but keeps the field focusable, so taps reach
		// clickListener instead.
		requireView().findViewById<EditText>(R.id.genderEt).keyListener = null // nicht editierbar machen (daher Klick abfangen), aber trotzdem focusable
		requireView().findViewById<EditText>(R.id.genderEt).onClick(clickListener)
		requireView().findViewById<MaterialButton>(R.id.continueBtn).onClick(clickListener)

		// keyboard "Done" triggert continueBtn
		requireView().findViewById<EditText>(R.id.genderEt).setOnEditorActionListener { _, actionId, _ ->
			when (actionId) {
				EditorInfo.IME_ACTION_DONE -> {
					requireView().findViewById<MaterialButton>(R.id.continueBtn).performClick()
					true
				}

				else -> false
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()

	}
}
