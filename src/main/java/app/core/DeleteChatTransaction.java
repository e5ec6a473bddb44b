/*
 * Removes the stored data for one chat id inside a Realm write transaction: the chat entry in the
 * cached chat list and its last message, then the chat detail with all its messages. The first
 * matching record of each of two hyperlocal types is kept, but its chat link is reset to 0.
 */
package app.core;

import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.chat.ModelGetChats;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmObject;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteChatTransaction implements Realm.Transaction {
    public final int chatId;

    public DeleteChatTransaction(int i) {
        this.chatId = i;
    }

    @Override
    public final void execute(Realm realm) {
        int i = this.chatId;
        Intrinsics.checkNotNullExpressionValue(realm, "it");
        // The detail record is looked up before any deletion and matched on its own id field,
        // while the list entry below is matched on its chat field.
        RealmQuery rQ = realm.where(ModelGetChat.class);
        rQ.equalTo("id", i);
        ModelGetChat getChat = (ModelGetChat) rQ.findFirst();
        RealmQuery rQ2 = realm.where(ModelGetChats.class);
        // Only the first ModelGetChats object is consulted; if none exists the list cleanup is
        // skipped and the detail cleanup still runs.
        ModelGetChats realmChats = (ModelGetChats) rQ2.findFirst();
        if (realmChats != null) {
            RealmList<ModelChat> chatList = realmChats.getPayload();
            // query limited to the chats held in the payload list
            if (!chatList.isManaged()) {
                throw new UnsupportedOperationException("This method is only available in managed mode.");
            } else {
                {
                    RealmQuery<ModelChat> chatQuery = chatList.where();
                    chatQuery.equalTo("chat", i);
                    ModelChat modelRealmChat = (ModelChat) chatQuery.findFirst();
                    if (modelRealmChat != null) {
                        ModelChatMessage chatMessage = modelRealmChat.getLast_message();
                        if (chatMessage != null) {
                            // The last message is deleted before its chat, because the reference
                            // can no longer be read from a deleted object.
                            RealmObject.deleteFromRealm(chatMessage);
                        }
                        chatList.remove(modelRealmChat);
                        RealmObject.deleteFromRealm(modelRealmChat);
                    }
                }
            }
        }
        if (getChat != null) {
            RealmList<ModelChatMessage> messageList = getChat.getMessages();
            // An empty list needs no deletion; the detail object itself is removed either way.
            if (messageList.size() > 0) {
                messageList.deleteAllFromRealm();
            }
            RealmObject.deleteFromRealm(getChat);
        }
        RealmQuery<ModelHyperDejavu> dejavuQuery = realm.where(ModelHyperDejavu.class);
        dejavuQuery.equalTo("chat_id", i);
        ModelHyperDejavu hyperDejavu = (ModelHyperDejavu) dejavuQuery.findFirst();
        if (hyperDejavu != null) {
            // The record survives; only its link is cleared to 0 and written back.
            hyperDejavu.setChat_id(0);
            realm.copyToRealmOrUpdate(hyperDejavu);
        }

        RealmQuery<ModelHyperZenreNix> noteQuery
                = realm.where(ModelHyperZenreNix.class);
        noteQuery.equalTo("chat_id", i);
        ModelHyperZenreNix zenreNix = (ModelHyperZenreNix) noteQuery.findFirst();

        if (zenreNix != null) {
            zenreNix.setChat_id(0);
            realm.copyToRealmOrUpdate(zenreNix);
        }
    }
}
