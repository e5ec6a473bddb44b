/*
 * Reacts to the entry picked in the conversation action list by building a GeneralDialogFragment
 * confirmation with a red warning icon. Entry 0 asks to block the other user, with that user's
 * name in the title. Entry 1 asks to delete the conversation. The follow-up action gets the same
 * fragment and position. The finished dialog is shown through DialogManager on the host activity's
 * support fragment manager.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.ui.chat.ChatsFragment;

import app.dialog.GeneralDialogFragment;

import d.DialogManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ConversationActionDialogListener implements DialogInterface.OnClickListener {
    public final ChatsFragment chatsFragment;
    /**
     * Index into chatsFragment.adapter of the pressed conversation, used to look up the user for
     * the block title.
     */
    public final int position;

    public ConversationActionDialogListener(ChatsFragment chatsFragment, int position) {
        this.chatsFragment = chatsFragment;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        final ChatsFragment chatsFragment = this.chatsFragment;
        final int position = this.position;

        ChatsFragment.Companion companion = ChatsFragment.companion;
        Intrinsics.checkNotNullParameter(chatsFragment, "this$0");
        FragmentActivity activity = chatsFragment.getActivity();
        Intrinsics.checkNotNull(activity);
        GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(activity);
        builder.iconRes = R.drawable.ic_warning_32dp;
        builder.cancelable = true;
        builder.iconBackgroundRes = R.color.warning_red;
        // which is the index of the tapped item in the conversation_action array, so 0 is its
        // first entry.
        if (which == 0) {
            Object[] formatArgs = new Object[1];
            ChatListAdapter chatAdapter = chatsFragment.adapter;
            Intrinsics.checkNotNull(chatAdapter);
            // Throws if the adapter item has no user, because the title cannot be formatted
            // without a name.
            ModelUserBasics user = chatAdapter.getItem(position).getUser();
            Intrinsics.checkNotNull(user);
            formatArgs[0] = user.getName();
            Context context = chatsFragment.getContext();
            Intrinsics.checkNotNull(context);
            // The user's name is the single format argument for misc_question_conversation_block.
            Object[] formatArgsCopy = Arrays.copyOf(formatArgs, 1);
            Resources resources = context.getResources();
            builder.title = androidx.emoji2.text.i_2.a(formatArgsCopy, formatArgsCopy.length, resources, R.string.misc_question_conversation_block, "resources.getString(id, *formatArgs)");
            builder.textRes = R.string.misc_question_conversation_block2;
            builder.withBigPositiveText = true;
            builder.positiveTextColor = R.color.warning_red;
            builder.positiveTextRes = R.string.activity_conversation_menu_block;
            // The block step is attached as the dialog's negative action and carries the same
            // fragment and position.
            builder.setNegativeAction(new ActionDialogLauncher(chatsFragment, position));
        } else if (which == 1) {
            builder.textRes = R.string.misc_question_conversation_delete;
            builder.withBigPositiveText = true;
            builder.positiveTextColor = R.color.warning_red;
            builder.positiveTextRes = R.string.activity_conversation_menu_deleteconversation;
            builder.setNegativeAction(new ChatsFragmentActionLauncher(chatsFragment, position));
        }
        // Any other index skips both branches and still shows a dialog, carrying only the icon and
        // the cancelable flag.
        GeneralDialogFragment dialog = builder.build();
        FragmentManager supportFragmentManager = builder.context.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "context.supportFragmentManager");
        DialogManager.showDialog(builder.context, dialog, supportFragmentManager);
    }
}
