/*
 * On each check change, only the radio button whose id matches stays checked, and its child index
 * is stored in the owner's selectedReason. Every child of the group must be a RadioButton, or the
 * cast throws.
 */
package app.dialogs

import android.widget.RadioButton
import android.widget.RadioGroup

class RadioCheckListener(
  val owner: OffboardingDialogFragment
) : RadioGroup.OnCheckedChangeListener {
  override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
    (0 until group.childCount).forEach { i ->
      val btn = group.getChildAt(i) as RadioButton
      btn.isChecked = btn.id == checkedId
      if (btn.id == checkedId) {
        owner.selectedReason = i
      }
    }
  }
}
