/*
 * Shows the alternative login screen and routes each button and the password field's editor action
 * to a small handler class. The handlers read the view binding and report back to the host
 * activity through FragmentLoginOtherEventListener. That listener is taken from the activity in
 * onCreate, before onViewCreated installs the handlers, so callback is set before any click can
 * reach them.
 */
package app.login

import android.os.Bundle
import android.view.View
import app.binding.FragmentLoginotherBinding
import app.ui.base.LoggingFragment
import app.util.ClickThrottle
import de.tallator.bibflirt.R
import extensions.ViewFinder

internal class LoginOtherFragment : LoggingFragment(R.layout.fragment_loginother) {
	/**
	 * Interface that handles all callbacks to its parent activity
	 */
	internal interface FragmentLoginOtherEventListener {
		fun onFacebookLogin()
		fun onLogin(email: CharSequence?, password: CharSequence?)
		fun onPasswordResetRequested(email: CharSequence?)
	}
	
	private val bindingDelegate = ViewFinder.viewBinding(this, FragmentLoginotherBinding::bind)
	val binding : FragmentLoginotherBinding by bindingDelegate
	
	/**
	 * Assigned in onCreate by casting the host activity, which throws ClassCastException if the
	 * activity does not implement the listener.
	 */
	lateinit var callback: FragmentLoginOtherEventListener
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		callback = activity as FragmentLoginOtherEventListener
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		binding.facebookBtn.setOnClickListener(ClickThrottle(200, FacebookClickHandler(this)))
		binding.loginBtn.setOnClickListener(ClickThrottle(200, EmailLoginClickHandler(this)))
		binding.passwordResetBtn.setOnClickListener(ClickThrottle(200, PasswordResetClickHandler(this)))
		binding.passwordEt.setOnEditorActionListener(UserBlockedEvent(this))
	}
}
