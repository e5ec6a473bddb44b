package app.facebookpicture

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Shared by the profile screen and its photo picker sheet (activity scope): the profile screen
 * sets the picker request before opening the sheet, the sheet commits the chosen image, and the
 * profile screen collects it to crop and upload into the requested slot.
 */
class ProfileImageViewModel : ViewModel() {

    /** The request the sheet was opened for: 22 is the main picture, 23 to 27 the slots 0 to 4. */
    var requestCode = 0

    private val images = Channel<PickedImage>(Channel.BUFFERED)

    /** Each committed image, handed to one collector. */
    val pickedImages: Flow<PickedImage> = images.receiveAsFlow()

    fun commitImage(fileType: FileType, bytes: ByteArray) {
        images.trySend(PickedImage(requestCode, fileType, bytes))
    }

    /** An image chosen in the picker, for the request that was open when it was chosen. */
    class PickedImage(val requestCode: Int, val fileType: FileType, val bytes: ByteArray)
}

/** The encoding of a picked image; it names the file the image is written to before cropping. */
enum class FileType(val extension: String) {
    ImageJPG("jpg"),
    ImageGIFOrPng("png"),
}
