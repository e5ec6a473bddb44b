package app.main.background

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.async.ExceptionHandlers
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel : ViewModel() {

    private val isLoading = MutableStateFlow(false)
    val loading = isLoading.asStateFlow()

    /**
     * The post is always marked completed. A missing residence or birthdate is sent as null. The
     * upload runs in viewModelScope, so it stops when the view model is cleared.
     */
    fun postProfile(profile: ModelProfile) {
        val post = profile.run {
            ModelPostProfile(
                residenceId = residence?.id,
                sizeinCm = sizeincm,
                interestedIn = interestedin,
                hairColor = haircolor,
                eyeColor = eyecolor,
                gender = gender,
                info = info,
                bodyArts = bodyarts,
                birthday = birthdate?.run {
                    ModelPostProfile.Birthday(
                        year,
                        monthValue,
                        dayOfMonth
                    )
                },
                completed = true
            )
        }

        // Failures go to the default exception handler instead of the caller.
        viewModelScope.launch(ExceptionHandlers.default) {
            UpdateProfileTask(post).run()
        }
    }
}
