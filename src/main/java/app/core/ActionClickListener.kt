package app.core

import android.view.View

/** A click listener around an action on the clicked view. */
class ActionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) = action(v)
}
