package app.main.background

import app.callbacks.DispatchingCallback
import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.models.popular_notes.ModelPopularNotes
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.NotesFragment

/**
 * NotesFragment.updateLikes() korutinos turinys: siuncia [ModelLikesPost] su uzrasu id per
 * `postFlirtVotes(1, ...)`; jei atsakymas turi kuna, jis realm tranzakcijoje pritaikomas [notes].
 * Grazina atsakymo kuna arba null.
 */
internal suspend fun updateLikes(
    likeNoteId: List<Int>,
    fragment: NotesFragment,
    notes: ModelPopularNotes
): ModelLikes? {
    // The first argument is always 1; the body can be null and is returned as it is.
    val likes: ModelLikes? =
        MyRetrofit.getApi().postFlirtVotes(1, ModelLikesPost(likeNoteId)).b

    // With no body, nothing is written to realm; otherwise the body and notes go to R() together.
    likes?.let {
        fragment.realm.R(DispatchingCallback(9, it, notes))
    }

    return likes
}
