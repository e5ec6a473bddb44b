/*
 * Inflates the settings activity's view binding with the activity's layout inflater;
 * SettingsActivity passes it to a lazy delegate.
 */
package de.tallator.bibflirt.ui.settings

import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivitySettingsBinding

class SettingsBindingFactory(private val activity: AppCompatActivity) : () -> ActivitySettingsBinding {
    override fun invoke(): ActivitySettingsBinding {
        return ActivitySettingsBinding.inflate(
            activity.layoutInflater
        )
    }
}
