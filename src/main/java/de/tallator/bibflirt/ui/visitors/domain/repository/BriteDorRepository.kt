package de.tallator.bibflirt.ui.visitors.domain.repository

import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorPage
import de.tallator.bibflirt.utils.Resource

/** Source of the "winked at you" pages (GetBriteDorPageUseCase). */
interface BriteDorRepository {
    /** Page [page] (from 1) of the people who winked at the user. */
    suspend fun fetch(page: Int): Resource<BriteDorPage>
}
