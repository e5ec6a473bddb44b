/*
 * Shows the registration form for email and password, plus a terms line whose key phrase is
 * underlined and coloured. The register button and the password field's editor action (through
 * RegistrationEditorActionListener) both lead to validation. Only when email and password both
 * pass is EmailAvailabilityTask started with the email and the activity. Tapping the terms text
 * loads the terms HTML through InfoPageLoader in a coroutine tied to the view lifecycle and shows
 * it in a dialog containing a WebView.
 */
package de.tallator.bibflirt.ui.registration

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.async.EmailAvailabilityTask
import de.tallator.bibflirt.async.InfoPageLoader
import de.tallator.bibflirt.async.Type
import de.tallator.bibflirt.async.appCoroutineContext
import de.tallator.bibflirt.databinding.FragmentRegistrationDataBinding
import de.tallator.bibflirt.manager.Locations
import app.base.BaseFragment
import de.tallator.bibflirt.utils.isValidEmail
import de.tallator.bibflirt.utils.isValidPassword
import de.tallator.bibflirt.utils.onClick
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.launch
import timber.log.Timber

class RegistrationFragment : BaseFragment(R.layout.fragment_registration_data) {

	private val binding by viewBinding(FragmentRegistrationDataBinding::bind)

	/**
	 * Marks each invalid field with its own error and starts the availability check only when both
	 * fields pass.
	 */
	private fun validateAndCheckEmail() {
		// Get views or return
		val emailView = view?.findViewById<EditText>(R.id.phoneNumberEt) ?: return
		val passwordView = view?.findViewById<EditText>(R.id.passwordEt) ?: return

		val email = emailView.text.toString()
		val pass = passwordView.text.toString()

		val isEmailValid = email.isValidEmail()
		val isPasswordValid = pass.isValidPassword()

		if (!isEmailValid) {
			emailView.error = getString(R.string.misc_inputerror_email)
		}
		if (!isPasswordValid) {
			passwordView.error = getString(R.string.misc_inputerror_password)
		}

		if (isEmailValid && isPasswordValid) {
			EmailAvailabilityTask(email, activity!!, getString(R.string.fragment_registrationlogin_emailavailability_message)).execute()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.termsTv.onClick {
			// Uses the view lifecycle scope, so the load is cancelled when the fragment's view is
			// destroyed.
			viewLifecycleOwner.lifecycleScope.launch(appCoroutineContext) {
				// Lade Nutzungsbedingungen
				val loadingStr = getString(R.string.misc_loading)
				// The cast is made before loading starts, so the callback builds its views on this
				// captured activity reference.
				val localActivity = activity as RegistrationActivity
				InfoPageLoader.instance.start(activity!!, Type.Terms, loadingStr) { terms ->
					val webView = WebView(localActivity).apply {
						// The terms are rendered as UTF-8 HTML with no base URL.
						loadDataWithBaseURL(null, terms, "text/html", "UTF-8", null)
					}
					AlertDialog.Builder(localActivity).apply {
						setView(webView)
					}.show()
				}
			}
		}

		binding.registerBtn.onClick { validateAndCheckEmail() }
		binding.passwordEt.setOnEditorActionListener(RegistrationEditorActionListener(this))

		val greenMarkup = getString(R.string.fragment_registrationdata_businessterms_greenandunderlined)
		val lineWithMarkup = getString(R.string.fragment_registrationdata_businessterms_normal)

		val startIndex = lineWithMarkup.indexOf(greenMarkup)
		val sb = SpannableString(lineWithMarkup)
		if (startIndex >= 0) {
			sb.setSpan(UnderlineSpan(), startIndex, startIndex + greenMarkup.length, 0)

			sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary_500)), startIndex, startIndex + greenMarkup.length, 0)
		} else {
			// On a mismatch the line is shown without styling, and the country code and both
			// strings are logged.
			Timber.e("translation error %s %s %s ", Locations.countryCode, greenMarkup, lineWithMarkup)
		}

		requireView().findViewById<TextView>(R.id.termsTv).text = sb
	}
}
