/*
 * Holds profile image picks and hands each picked Uri to a single collector through a
 * channel-backed flow.
 */
package app.facebookpicture

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ProfileViewModel: ViewModel() {
    fun imagePicked(uri: Uri) {
        viewModelScope.launch {
            // The Uri is rebuilt from its string form. send suspends in viewModelScope until a
            // collector of imageFlow takes it, because the channel has no buffer.
            imageChannel.send(Uri.parse(uri.toString()))
        }
    }

    var pickedCount = 0
    val imageChannel = Channel<Uri>()
    /**
     * receiveAsFlow gives each Uri to exactly one collector, even if several collect.
     */
    val imageFlow = imageChannel.receiveAsFlow()
}
