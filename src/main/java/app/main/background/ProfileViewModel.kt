/*
 * Two server calls for the profile screen, each launched in viewModelScope with the reporting
 * exception handler. postProfile maps a profile into the post model and sends it without reading
 * the reply or touching loading. authorize calls acceptTos, then either marks terms accepted in
 * the stored profile or shows a connectivity toast, and publishes the outcome through loading.
 */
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

    fun postProfile(profile: ModelProfile) {
        val post = profile.run {
            ModelPostProfile(
                city = residence?.id,
                sizeincm = sizeincm,
                interestedin = interestedin,
                haircolor = haircolor,
                eyecolor = eyecolor,
                gender = gender,
                info = info,
                bodyarts = bodyarts,
                birthday = birthdate?.run {
                    // Splits the birth date into year, month value and day; a null birthdate sends
                    // a null birthday, just as a null residence sends a null city.
                    ModelPostProfile.Birthday(
                        year,
                        monthValue,
                        dayOfMonth
                    )
                }
            )
        }

        viewModelScope.launch(ExceptionHandlers.reportingHandler) {
            de.tallator.bibflirt.network.MyRetrofit.api.postProfile(post)
        }
    }

    /**
     * Accepts the updated terms (POST api2/user/current/tos). loading turns true once the server
     * took the acceptance, so the screen can move on; a refusal or no connection leaves it false
     * and shows why.
     */
    fun authorize(source: String?) {
        viewModelScope.launch(ExceptionHandlers.reportingHandler) {
            val accepted = try {
                val response = de.tallator.bibflirt.network.MyRetrofit.api.acceptTos()
                // A successful response whose body or success flag is null still counts as
                // accepted; only an explicit false or an HTTP error rejects it.
                response.isSuccessful && response.body()?.success != false
            } catch (e: java.io.IOException) {
                false
            }
            if (!accepted) {
                val context = app.core.AppContextHolder.internalCtx
                app.core.ToastFactory.makeToast(android.widget.Toast.LENGTH_SHORT,
                    context.getText(de.tallator.bibflirt.R.string.misc_error_connectivity_misc)).show()
            } else {
                app.core.UserProfileStore.saveProfile(app.core.UserProfileStore.profile.apply { areTermsAndConditionsAccepted = true })
            }
            isLoading.value = accepted
        }
    }

}
