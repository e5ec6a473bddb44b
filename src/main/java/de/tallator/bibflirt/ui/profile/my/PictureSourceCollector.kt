/*
 * Passes the given scope, the fragment's viewModel.imageFlow and a ProfilePictureResult for that
 * fragment to AppUtils.launchCollect.
 */
package de.tallator.bibflirt.ui.profile.my

import kotlinx.coroutines.CoroutineScope
import app.core.AppUtils

internal class PictureSourceCollector(
    private val fragment: ProfileFragment
) : (suspend (CoroutineScope) -> Unit){
    override suspend fun invoke(it: CoroutineScope) {
        AppUtils.launchCollect(it, fragment.viewModel.imageFlow, ProfilePictureResult(fragment))
    }
}
