/*
 * Shows a single-choice list made of the two `types` entries plus a combined third entry,
 * preselects from the coffee and sport flags, and passes the choice to RelationshipOptionListener.
 */
package settings.account

import android.view.View
import app.dialog.RelationshipOptionListener
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class RelationshipPreferenceDialogClickListener(private val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    with(activity) {
      s5.b_2(this, 0).apply {
        val items = arrayOf("", "", "")
        items[0] = types[0]
        items[1] = types[1]
        // The third entry joins the first two, so types "A" and "B" give "A & B".
        items[2] = "%s & %s".format(items[0], items[1])
        // Neither flag set also checks index 2, the same as both flags set.
        val checkedItem = when {
          discoveryPrefs.isCoffeeActive && discoveryPrefs.isSportActive -> 2
          discoveryPrefs.isCoffeeActive -> 0
          discoveryPrefs.isSportActive -> 1
          else -> 2
        }
        setSingleChoiceItems(
            items, checkedItem, RelationshipOptionListener(activity, 1))
      }.show()
    }
  }
}
