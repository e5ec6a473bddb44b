/*
 * Fetches payment packages and, if reponse.a.t holds, adds the id of each package whose order is 1
 * to the adapter's product ids. It then puts a new IabHelper on the activity and starts its setup
 * with those ids and the adapter. Nothing is set up if the activity is already finishing when the
 * reply arrives.
 */
package app.zenrenix

import app.iab.IabHelper
import d.f_2
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.DejavuAdapter
import timber.log.Timber

class InitIabJob(private val adapter: DejavuAdapter) {

    suspend fun run() {
        val reponse = MyRetrofit.getApi().getPaymentPackages()

        if (adapter.activity.isFinishing) {
            return
        }
        if (reponse.a.t) {

            for (mpp in reponse.b!!) {
                val (pid) = mpp
                val order = mpp.component6().getOrder()

                if (order == 1) {
                    adapter.getProductIds().add(pid)
                }
            }

            adapter.activity.iabHelper = IabHelper(adapter.activity, f_2.q(adapter.activity))
            Timber.d("initPayment startSetup")
            adapter.activity.iabHelper!!.startSetup(adapter.getProductIds(), adapter)
        }
    }
}
