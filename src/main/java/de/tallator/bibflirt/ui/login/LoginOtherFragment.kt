/*
 * Alternative login screen offering email and password or Facebook, plus password reset. Its host
 * activity must implement FragmentLoginOtherEventListener, which onCreate stores as callback. The
 * separate click classes read callback and binding through this fragment to forward each action.
 */
package de.tallator.bibflirt.ui.login

import android.os.Bundle
import android.text.Editable
import android.view.View
import app.base.BaseFragment
import app.core.DebouncedClickListener2
import app.login.coroutines.EditorActionListener
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentLoginotherBinding
import de.tallator.bibflirt.utils.viewBinding

class LoginOtherFragment : BaseFragment(R.layout.fragment_loginother) {


    val binding: FragmentLoginotherBinding by viewBinding(FragmentLoginotherBinding::bind)

    lateinit var callback: FragmentLoginOtherEventListener

    interface FragmentLoginOtherEventListener {
        fun onLogin(email: Editable?, password: Editable?)
        fun onPasswordReset(email: CharSequence?)
        fun onFacebookLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host does not implement the listener; it runs before
        // onViewCreated, so callback is set before any click handler can fire.
        callback = activity as FragmentLoginOtherEventListener

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.facebookBtn.setOnClickListener(DebouncedClickListener2(LoginOtherFacebookClick(this)))
        binding.loginBtn.setOnClickListener(DebouncedClickListener2(LoginOtherEmailClick(this)))
        binding.passwordResetBtn.setOnClickListener(DebouncedClickListener2(LoginOtherPasswordResetClick(this)))
        binding.passwordEt.setOnEditorActionListener(EditorActionListener(this, 0))
    }

}
