/*
 * Posts the profile and saves the profile returned by the server locally; a null body, which
 * Retrofit gives for non-success responses, leaves the store untouched.
 */
package app.profile.settings

import app.core.UserProfileStore
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.network.MyRetrofit

suspend fun updateProfileData(profile: ModelPostProfile) {
    MyRetrofit.api.postProfile(
            profile
    ).body().also { newProfile ->
        if (newProfile != null) {
            UserProfileStore.saveProfile(newProfile)
        }
    }
}
