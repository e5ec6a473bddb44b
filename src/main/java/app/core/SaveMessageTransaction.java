/*
 * Stores a chat message in Realm and makes it the last message of the matching chat in the cached
 * chat list. It also sets that chat's latest action time to the message time.
 */
package app.core;

import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChats;

import java.util.Iterator;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

public final class SaveMessageTransaction implements Realm.Transaction {

    public final ModelChatMessage message;
    public final int chatId;

    public SaveMessageTransaction(ModelChatMessage realmMessage, int i) {
        this.message = realmMessage;
        this.chatId = i;
    }

    @Override
    public final void execute(Realm realm) {
        final ModelChatMessage realmMessage = this.message;
        final int i = this.chatId;
        // The object returned by realm.copyToRealmOrUpdate, not the message passed in, is linked to the chat.
        final ModelChatMessage managedMessage = realm.copyToRealmOrUpdate(realmMessage);
        RealmQuery rQ = realm.where(ModelGetChats.class);
        final ModelGetChats realmGetChats = (ModelGetChats) rQ.findFirst();
        // Without a ModelGetChats object, or with no chat matching the id, the message is still
        // saved but no chat points to it.
        if (realmGetChats != null) {
            final RealmList<ModelChat> chats = realmGetChats.getPayload();
            Iterator<ModelChat> iterator = chats.iterator();
            while (iterator.hasNext()) {
                ModelChat modelRealmChat = iterator.next();
                if (modelRealmChat.getChat() == i) {
                    modelRealmChat.setLast_message(managedMessage);
                    modelRealmChat.setLatest_action(managedMessage.getTime());
                    // Stops at the first chat with this id, so later duplicates are left
                    // unchanged.
                    return;
                }
            }
        }
    }
}
