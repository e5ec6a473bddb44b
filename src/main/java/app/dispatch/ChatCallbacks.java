/*
 * Bundles three callback roles into one class, chosen by an integer kind and two untyped
 * arguments. As a SQLite function, it loads one batch of stored events for a transport context and
 * attaches their metadata. As a Realm transaction, it writes chat, stream or map data. As a task
 * continuation, it either retries an intent delivery or clears a pending request. Each branch
 * casts the arguments without checks, so callers must pass objects whose types match the branch
 * their kind selects.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import app.callbacks.Continuations;
import logging.Logger;
import app.persistence.CursorRowCallback;
import app.tasks.ImmediateExecutor;
import app.tasks.IntentTasks;
import app.tasks.PendingRequests;
import app.text.Strings;
import app.transport.EventInternal;
import app.transport.TransportContext;
import app.util.AppContext;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelPusherData;
import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.chat.ModelGetChats;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.map.MapZoomActivity;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

public final class ChatCallbacks implements SQLiteEventStore.SqlFunction, Continuation, Realm.Transaction {
    // Selects which callback body this instance runs.
    public final int kind;
    /**
     * Meaning depends on the kind and on which callback method runs; each branch casts it to the
     * type it needs.
     */
    public final Object firstArg;
    public final Object secondArg;

    /**
     * The kind comes last, after the two arguments it governs.
     */
    public ChatCallbacks(Object firstArg, Object secondArg, int i) {
        this.kind = i;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object apply(Object db) {
        // The SQL body never reads the kind; it always treats the arguments as an event store and
        // a transport context.
        SQLiteEventStore store = (SQLiteEventStore) this.firstArg;
        TransportContext callback = (TransportContext) this.secondArg;
        SQLiteDatabase db2 = (SQLiteDatabase) db;
        Objects.requireNonNull(store);
        final List<PersistedEvent> events = new ArrayList();
        // When no id comes back, the events query is skipped and the list stays empty.
        Long batchId = store.getContextId(db2, callback);
        if (batchId != null) {
            // At most the configured load batch size of rows is read, passed as the query's limit
            // string. Each row is turned into an event and added to the events list.
            SQLiteEventStore.tryWithCursor(db2.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{batchId.toString()}, null, null, null, String.valueOf(store.config.getLoadBatchSize())), new CursorRowCallback(store, events, callback));
        }
        final HashMap eventIdToMetadata = new HashMap();
        // Builds the id filter from the loaded events. For example, ids 5, 9 and 12 give "event_id
        // IN (5,9,12)", because no comma follows the last id.
        StringBuilder queryBuilder = new StringBuilder("event_id IN (");
        for(int i = 0; i < events.size(); ++i) {
            queryBuilder.append(((PersistedEvent)events.get(i)).getId());
            if (i < events.size() - 1) {
                queryBuilder.append(',');
            }
        }
        queryBuilder.append(')');
        // Fills the map that the loop below reads as event id to a set of metadata entries.
        SQLiteEventStore.tryWithCursor(db2.query("event_metadata", new String[]{"event_id", "name", "value"}, queryBuilder.toString(), null, null, null, null), new com.facebook.login.n_2(eventIdToMetadata, 4));
        // A ListIterator lets each enriched event replace its original in place, so the same list
        // is returned.
        ListIterator listIterator = events.listIterator();

        while(listIterator.hasNext()) {
            PersistedEvent persistedEvent = (PersistedEvent)listIterator.next();
            // Events with no metadata rows are left exactly as loaded.
            if (eventIdToMetadata.containsKey(persistedEvent.getId())) {
                EventInternal.Builder builder = persistedEvent.getEvent().toBuilder();

                for(SQLiteEventStore.MetadataEntry metadataEntry : (Set<SQLiteEventStore.MetadataEntry>)eventIdToMetadata.get(persistedEvent.getId())) {
                    builder.addMetadata(metadataEntry.key, metadataEntry.value);
                }

                long id = persistedEvent.getId();
                TransportContext eventContext = persistedEvent.getTransportContext();
                EventInternal event = builder.build();
                // The replacement keeps the same id and transport context but carries the rebuilt
                // event, which now holds the metadata.
                listIterator.set(new IdentifiedEvent(id, eventContext, event));
            }
        }

        return events;
    }

    @Override
    public final void execute(Realm realm) {
        switch(this.kind) {
            // Applies an incoming push message to a chat and makes the stored message the chat's
            // latest.
            case 3: {
                final ModelPusherData modelPusherData = (ModelPusherData)this.firstArg;
                final ModelChat modelRealmChat = (ModelChat)this.secondArg;
                // This marker text means the partner revealed their profile picture, so the chat
                // is flagged before the message text is chosen.
                if ("chat_partner_profilbild".equals(modelPusherData.getText())) {
                    modelRealmChat.setIdentity_revealed(true);
                }

                // The constructor values are placeholders; every field that matters is set from
                // the push data below.
                final ModelChatMessage newModelRealmChatMessage = new ModelChatMessage(0, null, 0L, 0, null, false, false, 127, null);
                final String text;
                if ("chat_partner_profilbild".equals(modelPusherData.getText())) {
                    Object[] formatArgs = {""};
                    Context context = AppContext.getAppContext();
                    Object[] formatArgsCopy = Arrays.copyOf(formatArgs, 1);
                    // The marker text is replaced by the localized reveal message, formatted with
                    // an empty argument and then trimmed.
                    String revealMessage = context.getResources().getString(R.string.fragment_conversation_reveal_message, Arrays.copyOf(formatArgsCopy, formatArgsCopy.length));
                    text = Strings.trim(revealMessage).toString();
                } else {
                    text = modelPusherData.getText();
                }

                Logger.instance.debug("debug_pusher 1 %s", Arrays.copyOf(new Object[]{text}, 1));
                newModelRealmChatMessage.setText(text);
                newModelRealmChatMessage.setId(modelPusherData.getMessageId());
                newModelRealmChatMessage.setAuthor(modelPusherData.getSender());
                newModelRealmChatMessage.setAuthorPic(modelPusherData.getProfilePicturePath());
                newModelRealmChatMessage.setSeen(false);
                newModelRealmChatMessage.setTime(modelPusherData.getSent());
                // The managed copy returned here, not the detached object, is what the chat must
                // reference.
                RealmModel managedModel = realm.copyToRealmOrUpdate(newModelRealmChatMessage);
                ModelChatMessage managedMessage = (ModelChatMessage)managedModel;
                // Stored in whole seconds; for example, 1234567 ms becomes 1234.
                modelRealmChat.setLatest_action(System.currentTimeMillis() / 1000);
                modelRealmChat.setLast_message(managedMessage);
                return;
            }
            case 4:
                MainViewModel.saveStreamItems(
                        (List) this.firstArg,
                        (MainViewModel) this.secondArg,
                        realm
                );
                return;
            case 5:
                ((MapZoomActivity)this.firstArg).realm.copyToRealmOrUpdate((ModelHyperDejavu)this.secondArg);
                return;
            // Merges a fetched chat list into the stored payload, matching chats by their chat
            // value.
            case 6: {
                final List modelChats = (List)this.firstArg;
                ModelGetChats modelRealmGetChats = (ModelGetChats)this.secondArg;
                Iterator chatIterator = ((List<ModelChat>)modelChats).iterator();

                while(chatIterator.hasNext()) {
                    ModelChat newModelRealmChat = (ModelChat)chatIterator.next();
                    // Checked on every pass, before each query is built.
                    realm.checkIfValid();
                    RealmQuery query = new RealmQuery<>(realm, ModelChat.class);
                    query.equalTo("chat", newModelRealmChat.getChat());
                    ModelChat existingChat = (ModelChat)query.findFirst();
                    // A chat marked as removed is never stored. If it already exists, it is
                    // dropped from the payload list, and its last message (if any) and then the
                    // chat itself are passed to RealmObject.c.
                    if (newModelRealmChat.getRemoved()) {
                        if (existingChat != null) {
                            modelRealmGetChats.getPayload().remove(existingChat);
                            ModelChatMessage existingLastMessage = existingChat.getLast_message();
                            if (existingLastMessage != null) {
                                RealmObject.c(existingLastMessage);
                            }

                            RealmObject.c(existingChat);
                        }
                    } else {
                        // Upserts the chat. An existing entry then takes the new last message,
                        // latest action and reveal flag, so chats already in the payload are
                        // updated rather than appended a second time.
                        ModelChat managedChat = realm.copyToRealmOrUpdate(newModelRealmChat);
                        ModelChatMessage lastMessage = managedChat.getLast_message();
                        if (existingChat != null) {
                            existingChat.setLast_message(lastMessage);
                            existingChat.setLatest_action(managedChat.getLatest_action());
                            existingChat.setIdentity_revealed(managedChat.getIdentity_revealed());
                        } else {
                            // Only chats not found by the query are added to the payload list.
                            modelRealmGetChats.getPayload().add(managedChat);
                        }
                    }
                }

                return;
            }
            default: {
                final ModelGetChat modelRealmGetChat = (ModelGetChat)this.firstArg;
                final ModelChatMessage modelChatMessage = (ModelChatMessage)this.secondArg;
                // The managed message is appended only when RealmObject.e accepts the chat object.
                if (RealmObject.e(modelRealmGetChat)) {
                    modelRealmGetChat.getMessages().add(realm.copyToRealmOrUpdate(modelChatMessage));
                }
                return;
            }
        }
    }

    @Override
    public final Object then(Task task) {
        Object resultProvider;
        switch (this.kind) {
            case 1:
                Context context = (Context)this.firstArg;
                Intent intent = (Intent)this.secondArg;
                Object obj = IntentTasks.lock;
                // On Android O or later, a result of 402 makes the intent go through bindAndSend
                // instead. Its outcome is mapped with BIND_RESULT on the direct executor. Any
                // other result returns the original task.
                if (PlatformVersion.isAtLeastO() && ((Integer)task.getResult()).intValue() == 402) {
                    resultProvider = IntentTasks.bindAndSend(context, intent).continueWith(ImmediateExecutor.DIRECT, Continuations.BIND_RESULT);
                } else {
                    resultProvider = task;
                }
                break;
            default:
                PendingRequests pendingRequests = (PendingRequests)this.firstArg;
                String tokenString = (String)this.secondArg;

                // Removing under the map's own lock keeps this in step with other code that
                // synchronizes on it.
                synchronized (pendingRequests) {
                    pendingRequests.requests.remove(tokenString);
                    // The task is passed back unchanged, so later continuations see the same
                    // result once the token's entry is gone.
                    return task;
                }
        }
        return resultProvider;
    }
}
