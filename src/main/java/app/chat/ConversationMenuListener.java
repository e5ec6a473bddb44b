/*
 * Handles a pick from a conversation's options dialog by opening a second, warning-styled
 * confirmation dialog. Item 0 asks to block the chat partner and names them in the title, and item
 * 1 asks to delete the conversation; each confirm button is wired to an action object carrying the
 * same fragment and conversation index. The dialog is built from the fragment's activity and
 * handed to DialogShower together with a support fragment manager.
 */
package app.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.ui.chat.ChatsFragment;
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment;

import java.util.Arrays;

public final class ConversationMenuListener implements DialogInterface.OnClickListener {
    public ConversationMenuListener(ChatsFragment fragment, int conversationIndex) {
        this.fragment = fragment;
        this.conversationIndex = conversationIndex;
    }

    @Override
    public final void onClick(DialogInterface anonymousDialog, int index) {
        ChatsFragment fragment = this.fragment;
        // The index is fixed when the listener is created but looked up in the adapter only at
        // click time, so it resolves to whichever chat sits at that position then.
        int conversationIndex = this.conversationIndex;
        FragmentActivity activity = fragment.getActivity();
        GeneralDialogFragment.Builder dialogBuilder = new GeneralDialogFragment.Builder(activity);
        dialogBuilder.setIconRes(R.drawable.ic_warning_32dp);
        dialogBuilder.setIconColorFilterRes(R.color.warning_red);
        if (index == 0) {
            Object[] formatArgs = new Object[1];
            ChatListAdapter adapter = fragment.getChatsAdapter();
            ModelUserBasics user = adapter.getChatAt(conversationIndex).getUser();
            formatArgs[0] = user.getName();
            Context context = fragment.getContext();
            // The single user name fills the placeholder of the block-question string, which is
            // formatted with the fragment's own resources.
            Object[] formatArgsCopy = Arrays.copyOf(formatArgs, 1);
            Resources resources = context.getResources();
            dialogBuilder.setTitle(resources.getString(R.string.misc_question_conversation_block, formatArgsCopy));
            dialogBuilder.setTextRes(R.string.misc_question_conversation_block2);
            dialogBuilder.setNegativeTextRes(android.R.string.cancel);
            dialogBuilder.setPositiveTextColor(R.color.warning_red);
            dialogBuilder.setPositiveTextRes(R.string.activity_conversation_menu_block);
            dialogBuilder.setOnPositiveCallback(new ChatsOpenActionDialogAction(fragment, conversationIndex));
        } else if (index == 1) {
            dialogBuilder.setTextRes(R.string.misc_question_conversation_delete);
            dialogBuilder.setNegativeTextRes(android.R.string.cancel);
            dialogBuilder.setPositiveTextColor(R.color.warning_red);
            dialogBuilder.setPositiveTextRes(R.string.activity_conversation_menu_deleteconversation);
            dialogBuilder.setOnPositiveCallback(new ChatActionLauncher(fragment, conversationIndex));
        }
        // Showing happens after either branch, once the branch has set its text, button labels and
        // confirm callback.
        app.dialog.DialogShower.showUnlessFinishing(dialogBuilder.getContext(), dialogBuilder.build(), dialogBuilder.getContext().getSupportFragmentManager());
    }

    public final ChatsFragment fragment;
    public final int conversationIndex;
}
