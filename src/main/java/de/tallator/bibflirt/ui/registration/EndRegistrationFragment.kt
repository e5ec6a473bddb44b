/*
 * Final registration screen that collects the city of residence and the birthday, then starts
 * registration. A city tap opens SearchActivity for a result. onActivityResult stores the chosen
 * city, shows it and saves its id under "residence". A birthday tap passes the current date to the
 * host's listener, and applyBirthday validates a date, shows it and saves it under "birthdate".
 * The done button launches startRegistrationProcess in the activity's scope.
 */
package de.tallator.bibflirt.ui.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import com.evernote.android.state.State
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentEndregistrationBinding
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.ui.search.SearchActivity
import de.tallator.bibflirt.utils.viewBinding
import java.time.LocalDate
import kotlinx.coroutines.launch
import logging.AppLog
import api.getAppPrefs
import app.registration.startRegistrationProcess
import app.core.PriceFormatter
import app.core.DebouncedClickListener2
import app.core.InputValidators
import app.core.IntentExtras
import app.core.TimeFormatter
import app.core.hideKeyboard

class EndRegistrationFragment : BaseFragment(R.layout.fragment_endregistration) {
	/**
	 * Annotated fields are saved and restored with the instance state.
	 */
	@State
	var bday: LocalDate? = null

	/**
	 * Reading this before a city has been picked throws, because lateinit stays uninitialised
	 * until onActivityResult sets it.
	 */
	@State
	lateinit var city: ModelCity

	private val binding by viewBinding(FragmentEndregistrationBinding::bind)
	/**
	 * Set in onViewCreated and cleared in onDestroyView, so it is non-null only while the view
	 * exists.
	 */
	private var activity: RegistrationActivity? = null
	/**
	 * Stays null when the host activity does not implement the listener interface; onCreate only
	 * logs that case.
	 */
	private var listener: EndRegistrationFragmentEventListener? = null

	/**
	 * All three views share this handler and branch on the view id. Each view wraps it in
	 * DebouncedClickListener2.
	 */
	private val clickListener: (View) -> Unit = { v: View ->
		when (v.id) {
			R.id.cityTv -> {
				hideKeyboard(getActivity()!!)
				// Request code 100 matches the only branch handled in onActivityResult.
				startActivityForResult(
					Intent(getActivity(), SearchActivity::class.java),
					100
				)
			}

			R.id.birthdayTv -> {
				hideKeyboard(getActivity()!!)
				listener!!.onBirthdayChanged(bday)
			}

			R.id.doneBtn -> {
				activity!!.destroyed = true
				val registrationActivity = activity!!
				// The coroutine runs in the activity's lifecycleScope, so it is tied to the
				// activity rather than to this fragment's view.
				registrationActivity.lifecycleScope.launch {
					registrationActivity.startRegistrationProcess()
				}
			}
		}
	}

	fun applyBirthday(bday: LocalDate) {
		// Without a view the binding cannot be touched, so the date is ignored.
		if (activity == null) {
			return
		}
		// An invalid date leaves bday unchanged. The field is made focusable so requestFocus can
		// succeed and the error shows.
		if (InputValidators.isValidBirthDate(bday)) {
			this.bday = bday
			binding.birthdayTv!!.error = null
			binding.birthdayTv!!.text = TimeFormatter.formatBirthday(bday)
			//save locally
			val preferences = getAppPrefs().edit()
			// LocalDate.toString gives ISO form, for example "1990-05-17".
			preferences.putString("birthdate", bday.toString())
			preferences.apply()
		} else {
			binding.birthdayTv!!.isFocusable = true
			binding.birthdayTv!!.isFocusableInTouchMode = true
			binding.birthdayTv!!.requestFocus()
			binding.birthdayTv!!.error = PriceFormatter.instance.getAppString(R.string.misc_inputerror_birthdate)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// A cancelled search leaves city and the saved residence unchanged.
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				100 -> {
					// Expects a ModelCity under the "habitation" extra.
					city = IntentExtras.get(data!!, "habitation", ModelCity::class.java)!!
					binding.cityTv!!.text = city.internationalname
					// Saved locally like the birthday; buildRegistrationPayload sends it as residence.
					getAppPrefs().edit().putInt("residence", city.id).apply()
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		try {
			listener = getActivity() as EndRegistrationFragmentEventListener
		} catch (e: ClassCastException) {
			AppLog.warn(
				"%s must implement FragmentRegistrationDataEventListener!",
				if (getActivity() == null) null else getActivity()!!.javaClass.name
			)
		}
	}

	override fun onDestroyView() {
		activity = null
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		activity = getActivity() as RegistrationActivity?
		binding.doneBtn!!.setOnClickListener(DebouncedClickListener2(clickListener))
		binding.cityTv!!.setOnClickListener(DebouncedClickListener2(clickListener))
		binding.birthdayTv!!.setOnClickListener(DebouncedClickListener2(clickListener))
	}


	/**
	 * The displayed city text is checked together with the hint string. Both checks run before
	 * returning, so both error markers can appear at once, and the result is true only when both
	 * pass.
	 */
	fun validate(): Boolean {
		val cityStr = binding.cityTv!!.text.toString()
		val cityHint =
			context!!.resources.getString(R.string.fragment_registrationdata_hint_habitation)
		val validCity = InputValidators.isValidCity(cityStr, cityHint)
		val validBirthdate = InputValidators.isValidBirthDate(bday)

		if (!validCity) {
			binding.cityTv!!.error =
				context!!.resources.getString(R.string.misc_inputerror_habitation)
		}
		if (!validBirthdate) {
			binding.birthdayTv!!.error = PriceFormatter.instance.getAppString(R.string.misc_inputerror_birthdate)
		}

		return validCity && validBirthdate
	}

	interface EndRegistrationFragmentEventListener {
		fun onBirthdayChanged(bday: LocalDate?)
	}
}
