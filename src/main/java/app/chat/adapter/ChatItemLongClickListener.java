/*
 * Handles a long press on a ChatsFragment conversation row. It builds a Material alert dialog
 * whose items are the conversation_action string array. It attaches a
 * ConversationActionDialogListener bound to the pressed position, so the chosen entry acts on that
 * conversation.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.chat.ChatsFragment;

import kotlin.jvm.internal.Intrinsics;

import s5.MaterialAlertDialogBuilder;

public final class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ChatsFragment fragment;

    public ChatItemLongClickListener(ChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        final ChatsFragment chatsFragment = this.fragment;
        ChatsFragment.Companion companion = ChatsFragment.companion;
        Intrinsics.checkNotNullParameter(chatsFragment, "this$0");
        Context context = chatsFragment.getContext();
        // The fragment must still be attached when the press arrives, otherwise checkNotNull
        // throws here.
        Intrinsics.checkNotNull(context);
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context, 0);
        // The position is captured now and read again only when an entry is picked.
        final ConversationActionDialogListener listener = new ConversationActionDialogListener(chatsFragment, position);
        AlertController.AlertParams params = builder.P;
        params.mItems = params.mContext.getResources().getTextArray(R.array.conversation_action);
        builder.P.p = listener;
        builder.b();
        // Returning true marks the long press as handled.
        return true;
    }
}
