/*
 * Forwards a header click, with the row's item and header image, to postLayoutFix.
 */
package app.zenrenix

import android.view.View

class HeaderClickHandler(private val holder: NotesAdapter.ViewHolderNote) : (View) -> Unit {

    override fun invoke(v: View) {
        holder.outer.viewModel.postLayoutFix(v, holder.getItem(), holder.headerImage)
    }
}
