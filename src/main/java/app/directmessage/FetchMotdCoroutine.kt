/*
 * Loads the match of the day behind a loading dialog. On a successful response it stores the
 * match, a ModelHyperDejavu built from it and its user id on the fragment, then shows it. The
 * finally block always dismisses the dialog. If hyperDejavu is still null at that point, it shows
 * an error toast and finishes the activity. Exceptions are not caught here, so they propagate
 * after that cleanup.
 */
package app.directmessage

import app.core.AppContextHolder
import app.core.ToastFactory
import app.core.dismissSafely
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelMatchOfTheDay
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class FetchMotdCoroutine(
    private val fragment: DirectMessageFragment
) {
    suspend fun run() {
        val context = fragment.context!!
        fragment.showLoadingDialog(R.string.misc_loading, context)
        try {
            val api = MyRetrofit.api
            // An unsuccessful response leaves hyperDejavu untouched, so the finally block closes
            // the screen unless a value was already set.
            val motdResponse = api.getMatchOfTheDay(0)
            val succ = motdResponse.isSuccessful
            if (succ) {
                val responseData = motdResponse.body()
                val motd = responseData as ModelMatchOfTheDay?
                fragment.matchOfTheDay = motd
                val dejavu = ModelHyperDejavu(motd!!)
                fragment.hyperDejavu = dejavu
                val userId = fragment.matchOfTheDay!!.user_id
                fragment.userId = userId
                fragment.showMotd()
            }
        } finally {
            val loading = fragment.loadingDialog
            dismissSafely(loading)
            val dv = fragment.hyperDejavu
            // Nothing to show without a match: report the error and close the screen
            if (dv == null) {
                val activity = fragment.activity
                val text = AppContextHolder.getApplication().resources.getText(R.string.misc_error)
                val toast = ToastFactory.makeToast(1, text)
                toast.show()
                activity?.finish()
            }
        }
    }
}
