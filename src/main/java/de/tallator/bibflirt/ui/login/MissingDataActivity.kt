/*
 * Hosts MissingDataFragment and forwards dates chosen in DatePickerDialogFragment to it. The
 * fragment reference is kept across recreation under its class name. The soft keyboard starts
 * hidden, touches outside a focused text field clear its focus, and back presses are ignored.
 */
package de.tallator.bibflirt.ui.login

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.EditText
import app.base.BaseActivity
import de.tallator.bibflirt.R
import app.dialogs.DatePickerDialogFragment
import app.login.coroutines.MissingDataFragment
import java.time.LocalDate

class MissingDataActivity : BaseActivity(), DatePickerDialogFragment.OnDateSelectedListener {

    private lateinit var fragment: MissingDataFragment

    /**
     * Relies on onCreate having assigned fragment before any date arrives.
     */
    override fun onDateSelected(date: LocalDate) {
        fragment.fillBirthdate(date)
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        // Raw screen coordinates are compared with the field's visible rectangle. A tap at (10,
        // 900) against a rect of (0,200)-(1080,340) falls outside, so focus clears, and the event
        // still reaches super.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                v.run {
                    val outRect = Rect()
                    getGlobalVisibleRect(outRect)
                    if (!outRect.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())) {
                        clearFocus()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        if (savedInstanceState == null) {
            fragment = MissingDataFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit()
        } else {
            // Looked up under the class-name key written in onSaveInstanceState; the !! throws if
            // nothing was stored.
            fragment = (supportFragmentManager.getFragment(savedInstanceState, MissingDataFragment::class.java.name) as MissingDataFragment?)!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        supportFragmentManager.apply {
            // Only an added fragment is stored, since putFragment requires one attached to this
            // manager.
            if (fragment.isAdded) {
                putFragment(outState, fragment::class.java.name, fragment)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Disable back navigation on this screen.
    }
}
