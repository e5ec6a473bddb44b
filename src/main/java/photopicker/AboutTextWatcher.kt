/*
 * After each edit of the profile's about text, shows a character counter and flags the text as
 * missing info once it runs past 500 characters.
 */
package photopicker

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

internal class AboutTextWatcher(private val fragment: ProfileFragment) : TextWatcher {
  override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
  override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
  override fun afterTextChanged(editable: Editable?) {
    val missingInfo = StreamLoadedEvent.MISSING_INFO

    if (editable != null) {
      fragment.binding.tvTextLeft.visibility = View.VISIBLE
      // The counter shows the current length, not the characters remaining, and it becomes visible
      // on the first edit.
      fragment.binding.tvTextLeft.text = fragment.context!!.resources.getString(R.string.fragment_profile_text_left, editable.length)

      // At 501 characters the counter turns red and MISSING_INFO is added to missingFields. At 500
      // or fewer it turns back to black and the entry is removed again.
      if (editable.length > 500) {
        fragment.binding.tvTextLeft.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.warning_red))
        fragment.missingFields.add(missingInfo)
      } else {
        fragment.binding.tvTextLeft.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.black_a800))
        fragment.missingFields.remove(missingInfo)
      }
      // Marks the about text as updated on every non-null edit, whatever its length.
      fragment.profileActivity!!.colorOptions.put("About Updated", "Yes")
    }
  }
}
