/*
 * Click handler that finishes the host activity with RESULT_OK and a delete_account extra set to
 * true, for the caller to act on.
 */
package ui.offer

import android.app.Activity
import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.offer.OfferFragment

internal class DeleteAccountClickListener(private val fragment: OfferFragment) :
    (View) -> Unit {
    override fun invoke(v: View) {
        val intent = Intent()
        intent.putExtra("delete_account", true)
        fragment.hostActivity!!.setResult(Activity.RESULT_OK, intent)
        fragment.hostActivity!!.finish()
    }
}
