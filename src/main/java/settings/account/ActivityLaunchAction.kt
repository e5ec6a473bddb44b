/*
 * Registers the fragment's host activity with PusherManager when invoked; the fragment must be
 * attached, because `!!` throws if `activity` is null.
 */
package settings.account

import pusher.PusherManager

class ActivityLaunchAction(private val fragment: AccountSettingsFragment) : () -> Unit {
  override fun invoke() {
    PusherManager.register(fragment.activity!!)
  }
}
