/*
 * Turns one repository page fetch into a cold Flow of Resource states: Loading first, then either
 * Success with the page data or Error with a message. Each new collection runs the fetch again.
 */
package ui.visitors.usecase

import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorPage
import de.tallator.bibflirt.ui.visitors.domain.repository.BriteDorRepository
import de.tallator.bibflirt.utils.Resource.ErrorResource
import de.tallator.bibflirt.utils.Resource.LoadingResource
import de.tallator.bibflirt.utils.Resource.SuccessResource
import de.tallator.bibflirt.utils.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.IOException
import retrofit2.HttpException

class GetBriteDorPageUseCase(private val repository: BriteDorRepository) {
    operator fun invoke(page: Int): Flow<Resource<BriteDorPage>> = flow {
        try {
            emit(LoadingResource())
            // Success is only emitted once fetch has returned, so collectors always see Loading
            // before it.
            emit(SuccessResource(repository.fetch(page).data!!))
        } catch (e: HttpException) {
            emit(ErrorResource(e.localizedMessage ?: "An unexpected error occurred"))
        } catch (e: IOException) {
            emit(ErrorResource("Check your internet connection"))
        }
    }
}
