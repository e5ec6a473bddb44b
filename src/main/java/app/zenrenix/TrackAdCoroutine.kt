/*
 * Reports one ad id to trackAdvertisement with a fixed second argument 5.
 */
package app.zenrenix

import de.tallator.bibflirt.network.MyRetrofit

class TrackAdCoroutine(private val adId: Int) {
    suspend operator fun invoke() {
        MyRetrofit.api.trackAdvertisement(adId, 5)
    }
}
