/*
 * Predicate that keeps only WinkedItem chat items; the one shared INSTANCE holds no state.
 */
package app.chat.adapter;

import j$.util.function.Predicate;

public final class ChatItemFilter implements Predicate {

    public static final ChatItemFilter INSTANCE = new ChatItemFilter();

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException for any object that is not a ChatItems.Message.
        ChatItems.Message chatItem = (ChatItems.Message) obj;
        int defaultInt = ChatMessageAdapter.DEFAULT_INT;
        return chatItem instanceof ChatItems.WinkedItem;
    }
}
