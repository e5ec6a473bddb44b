/*
 * Provides a function object that inflates the chat screen's view binding from the given
 * activity's layout inflater, for use as a lazy initializer.
 */
package de.tallator.bibflirt.ui.chat

import androidx.appcompat.app.AppCompatActivity
import de.tallator.bibflirt.databinding.ActivityChatBinding

internal class BindingLazyInitializer(
	private val activity: AppCompatActivity,
) : () -> ActivityChatBinding {
	override fun invoke(): ActivityChatBinding {
		// Inflates without a parent view, so the caller must attach the returned root itself, such
		// as through setContentView.
		return ActivityChatBinding.inflate(activity.layoutInflater)
	}
}
