/*
 * A Runnable that, unless the activity is finishing, swaps a note card's like button for the like
 * count, shown in the adapter's pink colour.
 */
package app.zenrenix;

import android.content.Context;
import android.widget.TextView;

import app.binding.ProfileCardBinding;

import de.tallator.bibflirt.R;

import java.util.Arrays;

public final class LikesCountUpdater implements Runnable {
    public final ZenreNixAdapter this$0;
    public final ProfileCardBinding $noteHolder;
    public final ZenreNixAdapter.LikedNoteHolder this$1;

    // hides the like button and shows the combined like count
    @Override
    public final void run() {
        ZenreNixAdapter this_with = this.this$0;
        ProfileCardBinding $noteHolder = this.$noteHolder;
        ZenreNixAdapter.LikedNoteHolder this_with2 = this.this$1;
        // Returning early avoids touching the card's views once the activity is being closed.
        if (this_with.activity.isFinishing()) {
            return;
        }
        // 8 is View.GONE, so the button takes up no space.
        $noteHolder.likeBtn.setVisibility(8);
        $noteHolder.likesTv.setTextColor(((Number) this_with.pinkColor.getValue()).intValue());
        TextView textView = $noteHolder.likesTv;
        Context context = this_with.activity;
        // The total shown is likes plus voted, used both to pick the plural form and as the format
        // argument; for example, 3 likes and 1 vote give quantity 4 and the text for 4.
        int quantity = this_with2.note.getLikes() + this_with2.note.getVoted();
        Object[] objArr = {Integer.valueOf(this_with2.note.getLikes() + this_with2.note.getVoted())};
        String quantityString = context.getResources().getQuantityString(R.plurals.note_likes_count2, quantity, Arrays.copyOf(objArr, objArr.length));
        textView.setText(quantityString);
    }

    public LikesCountUpdater(ZenreNixAdapter zenreNixAdapter, ProfileCardBinding profileCardBinding, ZenreNixAdapter.LikedNoteHolder likedNoteHolder) {
        this.this$0 = zenreNixAdapter;
        this.$noteHolder = profileCardBinding;
        this.this$1 = likedNoteHolder;
    }
}
