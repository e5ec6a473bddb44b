/*
 * Posts the given ids as votes through the API, hands any returned likes together with boostNotes
 * to the fragment's realm, and returns that body or null.
 */
package app.zenrenix

import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.models.popular_notes.ModelPopularNotes
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.NotesFragment

suspend fun updateLikesCoroutine(listToLike: List<Int>, fragment : NotesFragment, boostNotes: ModelPopularNotes) : ModelLikes? {
    val response = MyRetrofit.api().postFlirtVotes(1, ModelLikesPost(listToLike));
    val likes = response.body();
    // A null body, as Retrofit gives for an unsuccessful response, skips the realm step and is
    // returned unchanged.
    if (likes != null) {
        fragment.realm.P(com.facebook.login.j_2(likes,boostNotes,5));
    }
    return likes
}
