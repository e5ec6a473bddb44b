/*
 * Assigns a chat id to a ModelGetChat and saves it in Realm. Because execute returns nothing, the
 * managed copy is handed back through element 0 of a caller-supplied array.
 */
package app.core;

import de.tallator.bibflirt.models.chat.ModelGetChat;

import io.realm.Realm;

import kotlin.jvm.internal.Intrinsics;

public final class SetChatIdTransaction implements Realm.Transaction {
    public final ModelGetChat chat;
    public final int chatId;
    public final ModelGetChat[] resultHolder;

    public SetChatIdTransaction(ModelGetChat chat, int chatId, ModelGetChat[] resultHolder) {
        this.chat = chat;
        this.chatId = chatId;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void execute(Realm realm) {
        ModelGetChat modelGetChat = this.chat;
        int i = this.chatId;
        ModelGetChat[] modelRealmGetChat = this.resultHolder;
        Intrinsics.checkNotNullParameter(modelRealmGetChat, "$modelRealmGetChat");
        // A null chat fails here with NullPointerException; the holder array needs at least one
        // element.
        Intrinsics.checkNotNull(modelGetChat);
        // The id is set before the chat is passed to realm.copyToRealmOrUpdate.
        modelGetChat.setId(i);
        modelRealmGetChat[0] = realm.copyToRealmOrUpdate(modelGetChat);
    }
}
