package app.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import app.text.StringFormatter;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.ui.chat.ChatsFragment;
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment;

import java.util.Arrays;

public final class ConversationMenuListener implements DialogInterface.OnClickListener {
    /**
     * conversationIndex is the adapter position the menu was opened for. It is passed on to the
     * confirming action.
     */
    public ConversationMenuListener(ChatsFragment fragment, int conversationIndex) {
        this.fragment = fragment;
        this.conversationIndex = conversationIndex;
    }

    @Override
    public final void onClick(DialogInterface anonymousDialog, int index) {
        ChatsFragment fragment = this.fragment;
        int conversationIndex = this.conversationIndex;
        FragmentActivity activity = fragment.getActivity();
        GeneralDialogFragment.Builder dialogBuilder = new GeneralDialogFragment.Builder(activity);
        dialogBuilder.iconRes = R.drawable.ic_warning_32dp;
        dialogBuilder.tintIcon = true;
        dialogBuilder.iconTintColorRes = R.color.warning_red;
        if (index == 0) {
            Object[] formatArgs = new Object[1];
            ChatListAdapter adapter = fragment.adapter;
            // The conversation is read when the item is picked, so the index must still be valid
            // in the adapter then.
            ModelUserBasics user = adapter.getConversation(conversationIndex).getUser();
            formatArgs[0] = user.getName();
            Context context = fragment.getContext();
            // The user's name becomes the only format argument of the block title.
            Object[] formatArgsCopy = Arrays.copyOf(formatArgs, 1);
            Resources resources = context.getResources();
            dialogBuilder.titleText = StringFormatter.format(formatArgsCopy, formatArgsCopy.length, resources,
                    R.string.misc_question_conversation_block, "resources.getString(id, *formatArgs)");
            dialogBuilder.messageRes = R.string.misc_question_conversation_block2;
            dialogBuilder.showNegativeButton = true;
            dialogBuilder.positiveButtonColorRes = R.color.warning_red;
            dialogBuilder.positiveButtonTextRes = R.string.activity_conversation_menu_block;
            dialogBuilder.positiveButtonListener = new ChatsOpenActionDialogAction(fragment, conversationIndex);
        } else if (index == 1) {
            dialogBuilder.messageRes = R.string.misc_question_conversation_delete;
            dialogBuilder.showNegativeButton = true;
            dialogBuilder.positiveButtonColorRes = R.color.warning_red;
            dialogBuilder.positiveButtonTextRes = R.string.activity_conversation_menu_deleteconversation;
            dialogBuilder.positiveButtonListener = new ChatActionLauncher(fragment, conversationIndex);
        }
        // The dialog is shown in every case. The block or delete action runs only from its
        // positive button.
        androidx.fragment.app.m_2.j(dialogBuilder.context, dialogBuilder.build(), dialogBuilder.context.getSupportFragmentManager());
    }

    public final ChatsFragment fragment;
    public final int conversationIndex;
}
