/*
 * Posts a profile update and, when the response has a body, stores the returned profile through
 * ProfileHolder; Retrofit gives a null body for an unsuccessful response, so in that case nothing
 * is saved.
 */
package settings.account

import app.util.ProfileHolder
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.network.MyRetrofit

internal suspend fun updateProfileCoroutine(pendingUpdate: ModelPostProfile) {
  MyRetrofit.apiService().updateProfile(pendingUpdate).body()?.let {
    ProfileHolder.saveProfile(it)
  }
}
