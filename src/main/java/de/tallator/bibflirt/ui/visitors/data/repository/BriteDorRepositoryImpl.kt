package de.tallator.bibflirt.ui.visitors.data.repository

import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorModel
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorPage
import de.tallator.bibflirt.ui.visitors.domain.repository.BriteDorRepository
import de.tallator.bibflirt.utils.Resource
import retrofit2.HttpException

/** Reads the winks pages from the backend (BibflirtApi.getWinks) and maps them to the domain model. */
class BriteDorRepositoryImpl : BriteDorRepository {

    override suspend fun fetch(page: Int): Resource<BriteDorPage> {
        val response = MyRetrofit.api.getWinks(page)
        val body = response.body() ?: throw HttpException(response)
        return Resource.SuccessResource(BriteDorPage(body.pages, body.winkers.map {
            BriteDorModel(it.userId, it.firstname, it.age, it.sizeincm, it.eyecolor, it.haircolor, it.gender,
                it.bodyarts, it.info, it.profilePicture, it.pictureBlurred, it.winkTimestamp)
        }))
    }
}
