/*
 * Bundles several small Realm writes and one event-store query in one class. execute runs inside a
 * Realm transaction and switches on index to decide how sink and source are cast and used.
 * fetchResult serves the Synchronizer.Task side and returns the pending events for a transport
 * context. Each index has its own fixed pairing of sink and source types, chosen through the
 * constructor, and a mismatched pairing fails with ClassCastException at the cast when the task
 * runs.
 */
package app.scheduling;

import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.chat.ModelGetChats;
import de.tallator.bibflirt.models.hyperlocal.ModelEncounter;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.ui.chat.ChatActivity;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;
import de.tallator.bibflirt.utils.FatalException;

import app.chat.MessageComparator;
import app.collections.Lists;
import app.db.LocalEncounter;
import app.events2.RealmQueries;
import ge.Logger2;
import app.notes.mine.MyNotesAdapter;
import app.sync.Synchronizer;
import app.transport.context.TransportContext;
import app.util.TimeFormatter;
import app.visitors.VisitorsViewModel;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollection;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

/**
 * Shared task and realm transaction; {@code index} selects what {@code sink} and {@code source} hold.
 */
public final class DeferredRealmTask implements Synchronizer.Task, Realm.Transaction {
    /**
     * Selects the branch in execute: 1 merges a chat, 2 resets a dejavu wink, 3 places ad slots, 4
     * handles a note by uri, 5 expires encounters, 6 reveals a visitor, and any other value copies
     * chats into an array slot; fetchResult ignores it.
     */
    public final int index;
    public final Object sink;
    public final Object source;

    /**
     * Arguments come in the order sink, source, index, unlike the field order; nothing is checked
     * here, so type mismatches only surface when the task runs.
     */
    public DeferredRealmTask(Object sink, Object source, int index) {
        this.index = index;
        this.sink = sink;
        this.source = source;
    }

    @Override
    public Object fetchResult() {
        // Only valid when sink is an Uploader and source a TransportContext; the uploader's event
        // store answers the query and its result goes straight back to the synchronizer.
        Uploader uploader = (Uploader) this.sink;
        TransportContext transportContext = (TransportContext) this.source;
        return uploader.eventStore.queryEvents(transportContext);
    }

    @Override
    public void execute(Realm realm) {
        // The Realm argument is the transaction's own, but cases 3, 4 and 5 read or write through
        // Realm instances taken from their sink or source instead.
        switch (this.index) {
            case 1:
                // Merges freshly fetched messages and partner details from the activity's network
                // chat into its stored realmChat.
                ChatActivity chatActivity = (ChatActivity) this.sink;
                List<ModelChatMessage> list = (List) this.source;
                int i = ChatActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                Intrinsics.checkNotNullParameter(realm, "realm");
                ModelGetChat modelRealmGetChat = chatActivity.realmChat;
                // A null or empty list skips the message merge but the field sync below still
                // runs; realmChat must be non-null before either step or checkNotNull throws
                // NullPointerException.
                if (list != null && !list.isEmpty()) {
                    Intrinsics.checkNotNull(modelRealmGetChat);
                    RealmList<ModelChatMessage> messages = modelRealmGetChat.getMessages();
                    // When messages.k() returns false, FatalException aborts the transaction
                    // before any message is added.
                    if (!messages.k()) {
                        throw new FatalException();
                    }
                    for (ModelChatMessage message : list) {
                        // copyToRealmOrUpdate returns the managed copy, so the list links the
                        // stored object rather than the detached input, and an existing message
                        // with the same primary key is overwritten.
                        messages.add(realm.copyToRealmOrUpdate(message));
                    }
                    // Sorting after all inserts makes the list follow MessageComparator.DEFAULT no
                    // matter in which order the new messages arrived.
                    Lists.sort(messages, MessageComparator.DEFAULT);
                }
                ModelGetChat modelRealmGetChat2 = chatActivity.realmChat;
                Intrinsics.checkNotNull(modelRealmGetChat2);
                // The revealed flag only moves from false to true: a stored true is never reset
                // even if the network chat says false.
                if (!modelRealmGetChat2.getIdentity_revealed()) {
                    ModelGetChat modelGetChat = chatActivity.chat;
                    Intrinsics.checkNotNull(modelGetChat);
                    if (modelGetChat.getIdentity_revealed()) {
                        chatActivity.identityRevealed = true;
                        ModelGetChat modelRealmGetChat3 = chatActivity.realmChat;
                        Intrinsics.checkNotNull(modelRealmGetChat3);
                        modelRealmGetChat3.setIdentity_revealed(true);
                        ModelGetChat modelRealmGetChat4 = chatActivity.realmChat;
                        Intrinsics.checkNotNull(modelRealmGetChat4);
                        // realmChat is replaced by the returned managed object so the field
                        // updates below, and later reads by the activity, use the stored copy.
                        chatActivity.realmChat = realm.copyToRealmOrUpdate(modelRealmGetChat4);
                    }
                }
                ModelGetChat modelRealmGetChat5 = chatActivity.realmChat;
                Intrinsics.checkNotNull(modelRealmGetChat5);
                ModelUserBasics user = modelRealmGetChat5.getUser();
                Intrinsics.checkNotNull(user);
                String picture = user.getPicture();
                ModelGetChat modelGetChat2 = chatActivity.chat;
                Intrinsics.checkNotNull(modelGetChat2);
                ModelUserBasics user2 = modelGetChat2.getUser();
                Intrinsics.checkNotNull(user2);
                // Picture, blurred picture, name and gender are each copied from chat to
                // realmChat's user only when they differ; areEqual treats two nulls as equal, so
                // null on both sides writes nothing.
                if (!Intrinsics.areEqual(picture, user2.getPicture())) {
                    ModelGetChat modelRealmGetChat6 = chatActivity.realmChat;
                    Intrinsics.checkNotNull(modelRealmGetChat6);
                    ModelUserBasics user3 = modelRealmGetChat6.getUser();
                    Intrinsics.checkNotNull(user3);
                    ModelGetChat modelGetChat3 = chatActivity.chat;
                    Intrinsics.checkNotNull(modelGetChat3);
                    ModelUserBasics user4 = modelGetChat3.getUser();
                    Intrinsics.checkNotNull(user4);
                    user3.setPicture(user4.getPicture());
                }
                ModelGetChat modelRealmGetChat7 = chatActivity.realmChat;
                Intrinsics.checkNotNull(modelRealmGetChat7);
                ModelUserBasics user5 = modelRealmGetChat7.getUser();
                Intrinsics.checkNotNull(user5);
                String picture_blurred = user5.getPicture_blurred();
                ModelGetChat modelGetChat4 = chatActivity.chat;
                Intrinsics.checkNotNull(modelGetChat4);
                ModelUserBasics user6 = modelGetChat4.getUser();
                Intrinsics.checkNotNull(user6);
                if (!Intrinsics.areEqual(picture_blurred, user6.getPicture_blurred())) {
                    ModelGetChat modelRealmGetChat8 = chatActivity.realmChat;
                    Intrinsics.checkNotNull(modelRealmGetChat8);
                    ModelUserBasics user7 = modelRealmGetChat8.getUser();
                    Intrinsics.checkNotNull(user7);
                    ModelGetChat modelGetChat5 = chatActivity.chat;
                    Intrinsics.checkNotNull(modelGetChat5);
                    ModelUserBasics user8 = modelGetChat5.getUser();
                    Intrinsics.checkNotNull(user8);
                    user7.setPicture_blurred(user8.getPicture_blurred());
                }
                // The stored name is read through PartnerNameProvider, which applies the same null
                // checks to realmChat and its user.
                String userName = PartnerNameProvider.getUserName(chatActivity.realmChat);
                ModelGetChat modelGetChat6 = chatActivity.chat;
                Intrinsics.checkNotNull(modelGetChat6);
                ModelUserBasics user9 = modelGetChat6.getUser();
                Intrinsics.checkNotNull(user9);
                if (!Intrinsics.areEqual(userName, user9.getName())) {
                    ModelGetChat modelRealmGetChat9 = chatActivity.realmChat;
                    Intrinsics.checkNotNull(modelRealmGetChat9);
                    ModelUserBasics user10 = modelRealmGetChat9.getUser();
                    Intrinsics.checkNotNull(user10);
                    ModelGetChat modelGetChat7 = chatActivity.chat;
                    Intrinsics.checkNotNull(modelGetChat7);
                    ModelUserBasics user11 = modelGetChat7.getUser();
                    Intrinsics.checkNotNull(user11);
                    user10.setName(user11.getName());
                }
                ModelGetChat modelRealmGetChat10 = chatActivity.realmChat;
                Intrinsics.checkNotNull(modelRealmGetChat10);
                ModelUserBasics user12 = modelRealmGetChat10.getUser();
                Intrinsics.checkNotNull(user12);
                String gender = user12.getGender();
                ModelGetChat modelGetChat8 = chatActivity.chat;
                Intrinsics.checkNotNull(modelGetChat8);
                ModelUserBasics user13 = modelGetChat8.getUser();
                Intrinsics.checkNotNull(user13);
                // Gender is the last field compared, so a match simply ends the branch without a
                // write.
                if (Intrinsics.areEqual(gender, user13.getGender())) {
                    return;
                }
                ModelGetChat modelRealmGetChat11 = chatActivity.realmChat;
                Intrinsics.checkNotNull(modelRealmGetChat11);
                ModelUserBasics user14 = modelRealmGetChat11.getUser();
                Intrinsics.checkNotNull(user14);
                ModelGetChat modelGetChat9 = chatActivity.chat;
                Intrinsics.checkNotNull(modelGetChat9);
                ModelUserBasics user15 = modelGetChat9.getUser();
                Intrinsics.checkNotNull(user15);
                user14.setGender(user15.getGender());
                return;
            case 2:
                ModelHyperDejavu modelHyperDejavu = (ModelHyperDejavu) this.sink;
                DejavuAdapter dejavuAdapter = (DejavuAdapter) this.source;
                // When RealmObject.e accepts the item, its winked flag is cleared in this
                // transaction; otherwise nothing is written and the adapter shows its error toast
                // instead.
                if (RealmObject.e(modelHyperDejavu)) {
                    modelHyperDejavu.setWinked(false);
                    return;
                } else {
                    dejavuAdapter.showErrorToast();
                    return;
                }
            case 3:
                // Keeps one ad item per ad slot in the ad realm: slots that still fit get an item
                // created or updated, and slots past the end of results lose theirs.
                MainViewModel mainViewModel = (MainViewModel) this.sink;
                OrderedRealmCollection results = (RealmResults) this.source;
                KProperty<Object>[] properties = MainViewModel.activityProperties;
                Intrinsics.checkNotNullParameter(mainViewModel, "this$0");
                // Any Throwable from the loop is logged and swallowed, so one failing slot ends
                // the pass for all later slots without rethrowing out of execute.
                try {
                    int size = mainViewModel.adPlacementIds.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        int placeAt = mainViewModel.adPlacementIds.placeAt(i2);
                        // Slot i2 needs the item at index placeAt minus 1 minus i2 in results;
                        // when results holds no more than placeAt minus i2 entries, that index is
                        // missing and the slot's stored ad item is deleted.
                        if (results.size() <= placeAt - i2) {
                            Object[] args = new Object[0];
                            Logger2.INSTANCE.warn("results.size() <= place - i", Arrays.copyOf(args, args.length));
                            Realm realmForAd = mainViewModel.getRealmForAd();
                            realmForAd.checkIfValid();
                            RealmQuery deleteQuery = new RealmQuery<>(realmForAd, ModelHyperItemBase.class);
                            // Ad items are keyed by uri, the ad prefix followed by the slot
                            // number, so each slot maps to its own stored item.
                            deleteQuery.equalTo("uri", Intrinsics.stringPlus("fb_native_ad_notes", Integer.valueOf(i2)));
                            deleteQuery.findAll().deleteAllFromRealm();
                        } else if (mainViewModel.nativeAds.get(i2).isAdLoaded()) {
                            Realm realmForAd2 = mainViewModel.getRealmForAd();
                            realmForAd2.checkIfValid();
                            RealmQuery adQuery = new RealmQuery<>(realmForAd2, ModelHyperItemBase.class);
                            adQuery.equalTo("uri", Intrinsics.stringPlus("fb_native_ad_notes", Integer.valueOf(i2)));
                            ModelHyperItemBase modelRealmHyperItemBase = (ModelHyperItemBase) adQuery.findFirst();
                            if (modelRealmHyperItemBase == null) {
                                // The uri is passed as the primary key value, and a new item is
                                // created only when the lookup above found none.
                                RealmModel created = mainViewModel.getRealmForAd().createObject(ModelHyperItemBase.class, Intrinsics.stringPlus("fb_native_ad_notes", Integer.valueOf(i2)));
                                Intrinsics.checkNotNullExpressionValue(created, "this.createObject(T::class.java, primaryKeyValue)");
                                modelRealmHyperItemBase = (ModelHyperItemBase) created;
                            }
                            // Example: slot 1 placed at 5 reads results[3]; if that item's
                            // sort_index is 40, the ad gets sort_index and timestamp 41, so it
                            // sorts directly after it.
                            int i3 = placeAt - 1;
                            Object previousItem = results.get(i3 - i2);
                            Intrinsics.checkNotNull(previousItem);
                            long sort_index = ((ModelHyperItemBase) previousItem).getSort_index() + 1;
                            modelRealmHyperItemBase.setType("fb_native_ad_notes");
                            modelRealmHyperItemBase.setSort_index(sort_index);
                            // timestamp reuses the sort index value rather than a clock time.
                            modelRealmHyperItemBase.setTimestamp(sort_index);
                            modelRealmHyperItemBase.setAdPosition(i2);
                        }
                    }
                    return;
                } catch (Throwable throwable) {
                    Object[] args2 = new Object[0];
                    Logger2.INSTANCE.error(throwable, null, Arrays.copyOf(args2, args2.length));
                    return;
                }
            case 4:
                MyNotesAdapter myNotesAdapter = (MyNotesAdapter) this.sink;
                String uri = (String) this.source;
                // Looks up the note by uri in the adapter's own Realm, not the transaction
                // argument, and hands the first match to RealmObject.c; no match leaves everything
                // unchanged.
                Realm notesRealm = myNotesAdapter.realm;
                notesRealm.checkIfValid();
                RealmQuery notesQuery = new RealmQuery<>(notesRealm, ModelMyFlirtsItem.class);
                notesQuery.equalTo("uri", uri);
                ModelMyFlirtsItem modelMyFlirtsItem = (ModelMyFlirtsItem) notesQuery.findFirst();
                if (modelMyFlirtsItem != null) {
                    RealmObject.c(modelMyFlirtsItem);
                    return;
                }
                return;
            case 5:
                // Drops encounters at least 28 days old from the profile's common-locations list
                // and, for stored encounters, also passes the matching Realm object to
                // RealmObject.c.
                RealmList<ModelEncounter> commonLocations = (RealmList) this.sink;
                OtherProfileFragment otherProfileFragment = (OtherProfileFragment) this.source;
                KProperty<Object>[] properties2 = OtherProfileFragment.delegatedProperties;
                Intrinsics.checkNotNullParameter(commonLocations, "$commonLocations");
                Intrinsics.checkNotNullParameter(otherProfileFragment, "this$0");
                // Walking from the last index down to 0 means a removal never shifts an entry that
                // has not yet been visited.
                for (int size2 = commonLocations.size() - 1; -1 < size2; size2--) {
                    ModelEncounter modelEncounter = commonLocations.get(size2);
                    TimeFormatter timeFormatter = TimeFormatter.INSTANCE;
                    Intrinsics.checkNotNull(modelEncounter);
                    Number date = modelEncounter.getDate();
                    Intrinsics.checkNotNullParameter(date, "seconds");
                    // DAYS.between counts whole days from an epoch-seconds date, so an encounter
                    // 27 days and 23 hours old gives 27 and stays, while one exactly 28 days old
                    // is dropped.
                    boolean expired = ChronoUnit.DAYS.between(Instant.ofEpochSecond(date.longValue()), Instant.now()) >= 28;
                    if (expired) {
                        // LocalEncounter entries are handled by index through commonLocations.g;
                        // any other entry is looked up by id in the fragment's Realm.
                        if (modelEncounter instanceof LocalEncounter) {
                            commonLocations.g(size2);
                        } else {
                            Realm fragmentRealm = otherProfileFragment.realm;
                            // An unset fragment realm throws UninitializedPropertyAccessException,
                            // ending the whole transaction.
                            if (fragmentRealm == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("realm");
                                throw null;
                            }
                            RealmQuery createQuery = RealmQueries.createQuery(fragmentRealm, fragmentRealm, ModelEncounter.class);
                            createQuery.equalTo("id", modelEncounter.getId());
                            ModelEncounter modelEncounter2 = (ModelEncounter) createQuery.findFirst();
                            if (modelEncounter2 != null) {
                                RealmObject.c(modelEncounter2);
                            }
                            // The list entry is removed whether or not a stored match was found by
                            // id.
                            commonLocations.remove(modelEncounter);
                        }
                    }
                }
                return;
            case 6:
                ModelRealmVisitor modelVisitor = (ModelRealmVisitor) this.sink;
                VisitorsViewModel visitorsViewModel = (VisitorsViewModel) this.source;
                KProperty<Object>[] properties3 = VisitorsViewModel.properties;
                Intrinsics.checkNotNullParameter(modelVisitor, "$visitor");
                Intrinsics.checkNotNullParameter(visitorsViewModel, "this$0");
                // The visitor is marked revealed and no longer new, saved with
                // copyToRealmOrUpdate, and then updateBadgeCounts is called while the transaction
                // is still open.
                modelVisitor.setRevealed(true);
                modelVisitor.setNew(false);
                realm.copyToRealmOrUpdate(modelVisitor);
                visitorsViewModel.updateBadgeCounts();
                return;
            default:
                // Reached for every index outside 1 to 6; the array acts as an out-parameter so
                // the caller can read the managed chats object after the transaction, and an empty
                // array throws ArrayIndexOutOfBoundsException.
                ModelGetChats[] modelRealmGetChatsArr = (ModelGetChats[]) this.sink;
                ModelGetChats modelGetChats = (ModelGetChats) this.source;
                Intrinsics.checkNotNullParameter(modelRealmGetChatsArr, "$modelRealmGetChats");
                Intrinsics.checkNotNullParameter(modelGetChats, "$modelGetChats");
                modelRealmGetChatsArr[0] = realm.copyToRealmOrUpdate(modelGetChats);
                return;
        }
    }
}
