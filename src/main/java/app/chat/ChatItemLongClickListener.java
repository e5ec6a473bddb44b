/*
 * Forwards a long press on a chat row to the adapter's optional onItemLongClickListener, passing
 * the holder's adapter position.
 */
package app.chat;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ChatItemLongClickListener implements View.OnLongClickListener {
    public ChatItemLongClickListener(ChatListAdapter.ChatViewHolder viewHolder, ChatListAdapter adapter) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onLongClick(View it) {
        ChatListAdapter adapter = this.adapter;
        ChatListAdapter.ChatViewHolder viewHolder = this.viewHolder;
        Function1 function1 = adapter.onItemLongClickListener;
        if (function1 != null) {
            function1.invoke(viewHolder.getAdapterPosition());
        }
        // Returns true to consume the long press only when a listener is set; otherwise false
        // leaves the event to other handlers.
        return adapter.onItemLongClickListener != null;
    }

    public final ChatListAdapter adapter;
    public final ChatListAdapter.ChatViewHolder viewHolder;
}
