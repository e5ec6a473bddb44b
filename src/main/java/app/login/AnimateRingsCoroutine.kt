package app.login

import de.tallator.bibflirt.ui.login.AddPictureActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.animateRings(activity: AddPictureActivity) {
	// Waits 300 ms before the first pulse; each loop pass runs one animation round.
	delay(300L)
	// keep pulsing until the picture is confirmed or the scope is cancelled
	while (!activity.confirmed && isActive) {
		activity.animationAsync()
	}
}
