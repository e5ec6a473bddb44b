/*
 * Groups three unrelated callbacks behind one constructor: a() records invalid-payload counts,
 * apply checks through SQLite whether any event shares a request's context id, and execute runs
 * one of several Realm transactions chosen by tag. Only execute reads tag; the other two methods
 * cast target and argument directly, so the caller must supply the matching pair. The Realm
 * branches update chats and dejavu items, delete notes, replace stored visitors and place ad items
 * between results.
 */
package app.callbacks;

import android.database.sqlite.SQLiteDatabase;

import c5.t_2;

import de.tallator.bibflirt.models.ModelAd;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.chat.ModelGetChats;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.models.payment.ModelDirectMsgAnswer;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.notes.my.MyNotesAdapter;

import app.event.IntPair;

import timber.log.Timber;
import visitors.VisitorsViewModel;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.time.Duration;

import j5.r_2;

import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callback and Realm transaction that dispatches on {@link #tag} to one of several handlers.
 */
public final class TransactionDispatcher implements k5.a_2.a_3,
        r_2.a_2, Realm.Transaction {

    /** Selects which handler runs. */
    public final int tag;

    /** The primary object the handler works on. */
    public final Object target;

    /** The secondary object the handler works on. */
    public final Object argument;

    /**
     * Arguments are stored as given; a mismatch between tag, target and argument only shows up as
     * a ClassCastException or a failed null check when the callback runs.
     */
    public TransactionDispatcher(int tag, Object target, Object argument) {
        this.tag = tag;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The target is the MessageScheduler and the argument a map from key to count. Each entry
     * becomes one metricsStore.m call with the count, the INVALID_PAYLOD reason and the key, e.g.
     * {"x"=3} yields a single call with 3. An empty map records nothing, and the result is always
     * null.
     */
    @Override public Object a() {
        MessageScheduler thisArg = (MessageScheduler) target;
        Map<String, Integer> counts = (Map<String, Integer>) argument;
        // Throws NullPointerException before the loop when the target is null.
        thisArg.getClass();
        for(Map.Entry<String, Integer> next : counts.entrySet()) {
            thisArg.metricsStore.m(next.getValue(), f5.c_2.a_2.INVALID_PAYLOD, next.getKey());
        }

        return null;
    }

    /**
     * The argument is the request and obj the open database. r_2.o resolves a context id for the
     * request; without one the answer is FALSE and no query runs. Otherwise the events table is
     * probed for a row with that context_id, LIMIT 1 keeping the probe to one row, and r_2.x turns
     * the cursor into the Boolean.
     */
    @Override public Object apply(Object obj) {
        final r_2 thisArg = (r_2) target;
        final t_2 request = (t_2) argument;
        final SQLiteDatabase db = (SQLiteDatabase) obj;
        thisArg.getClass();
        final Long l = r_2.o(db, request);
        // The probe runs on the database returned by thisArg.n(), not on the db passed in.
        return l == null ? Boolean.FALSE : (Boolean) r_2.x(thisArg.n().rawQuery(
                "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                new String[]{l.toString()}), new l0.a_2(7));
    }

    /**
     * Runs inside a Realm transaction; any tag outside 2 to 7 appends a chat message.
     */
    @Override public void execute(Realm realm) {
        switch(tag) {
            case 2: {
                final DirectMessageFragment thisArg = (DirectMessageFragment) target;
                final ModelDirectMsgAnswer answer = (ModelDirectMsgAnswer) argument;
                final kotlin.reflect.KProperty<Object>[] properties = DirectMessageFragment.bindingProperties;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                Intrinsics.checkNotNullParameter(answer, "$answer");
                ModelHyperDejavu hyperDejavu = thisArg.hyperDejavu;
                // The fragment's hyperDejavu must already be set; its chat id is then taken from
                // the answer.
                Intrinsics.checkNotNull(hyperDejavu);
                hyperDejavu.setChat_id(answer.getChat());
                break;
            }
            case 3: {
                ModelHyperDejavu item = (ModelHyperDejavu) target;
                DejavuAdapter adapter = (DejavuAdapter) argument;
                // The item is marked winked only when RealmObject.isValid accepts it. Otherwise an error toast is
                // shown.
                if (RealmObject.isValid(item)) {
                    item.setWinked(true);
                } else {
                    adapter.getClass();
                    DejavuAdapter.showErrorToast();
                }
                break;
            }
            case 4: {
                // Places ad items among the results. For each ad index i with target place p, the
                // row keyed spotted_dejavu_ad plus i is deleted when the results hold no more than
                // p - i items; otherwise it is found or created and sorted right after the result
                // at index p - 1 - i. Example: i = 1, p = 5, 10 results: 10 > 4, so the ad reads
                // sort index s from results[3] and gets s + 1 as both sort index and timestamp.
                final MainViewModel thisArg = (MainViewModel) target;
                final OrderedRealmCollection results = (RealmResults) argument;
                final Duration duration = MainViewModel.LONG_REFRESH_INTERVAL;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                // The catch sits outside the loop, so any exception is logged and skips the
                // remaining ads while those already handled stay in place and the transaction
                // still completes.
                try {
                    int h = thisArg.adState.h();
                    for(int i = 0, place; i < h; i++) {
                        place = thisArg.adState.e(i);
                        if (results.size() <= place - i) {
                            Timber.d("results.size() <= place - i", new Object[0]);
                            RealmQuery<ModelHyperItemBase> query =
                                    thisArg.realm.where(ModelHyperItemBase.class);
                            query.equalTo("uri", "spotted_dejavu_ad" + i);
                            query.findAll().deleteAllFromRealm();
                        } else {
                            RealmQuery<ModelHyperItemBase> query =
                                    thisArg.realm.where(ModelHyperItemBase.class);
                            query.equalTo("uri", "spotted_dejavu_ad" + i);
                            ModelHyperItemBase base = query.findFirst();
                            if(base == null) {
                                RealmModel m = thisArg.realm.createObject(ModelHyperItemBase.class, "spotted_dejavu_ad" + i);
                                Intrinsics.checkNotNullExpressionValue(m, "this.createObject(T::class.java, primaryKeyValue)");
                                base = (ModelHyperItemBase) m;
                            }
                            Object obj = results.get(place - 1 - i);
                            Intrinsics.checkNotNull(obj);
                            long s3 = ((ModelHyperItemBase) obj).getSort_index();
                            base.setType("spotted_dejavu_ad");
                            base.setSort_index(s3 + 1);
                            base.setTimestamp(s3 + 1);
                            // The ad is upserted so the same ad id reuses its row, and an IntPair
                            // of ad id and place is posted to ke.b_2.b() before the item is linked
                            // to the ad.
                            ModelAd ad = (ModelAd) thisArg.realm.copyToRealmOrUpdate(
                                    (RealmModel) thisArg.adState.i(i));
                            ke.b_2.b().e(new IntPair(ad.getId(), place));
                            base.setSpottedAd(ad);
                        }
                    }
                } catch(Throwable thr) {
                    Timber.e(thr, null, new Object[0]);
                }
                break;
            }
            case 5: {
                MyNotesAdapter adapter = (MyNotesAdapter) target;
                String uri = (String) argument;
                // Deletes the note whose uri matches, queried through the adapter's updater; a
                // missing row is ignored.
                RealmQuery<ModelMyFlirtsItem> query = adapter.updater.b0(ModelMyFlirtsItem.class);
                query.equalTo("uri", uri);
                ModelMyFlirtsItem item = query.findFirst();
                if (item != null) {
                    RealmObject.deleteFromRealm(item);
                }
                break;
            }
            case 6: {
                final VisitorsViewModel thisArg = (VisitorsViewModel) target;
                final List<ModelRealmVisitor> visitorList = (List<ModelRealmVisitor>) argument;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                Intrinsics.checkNotNullParameter(visitorList, "$visitorList");
                // The view model's realm is a lateinit property; if it was never set, the Kotlin
                // uninitialized-property exception is thrown and nothing is changed.
                Realm visitorRealm = thisArg.realm;
                if (visitorRealm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                    throw null;
                } else {
                    visitorRealm.checkIfValid();
                    // Deleting every stored visitor before inserting the list makes the list
                    // replace the table's content rather than merge into it.
                    visitorRealm.delete(ModelRealmVisitor.class);
                    realm.insertOrUpdate(visitorList);
                    break;
                }
            }
            case 7: {
                final ModelGetChats[] arr = (ModelGetChats[]) target;
                final ModelGetChats response = (ModelGetChats) argument;
                Intrinsics.checkNotNullParameter(arr, "$modelRealmGetChats");
                Intrinsics.checkNotNullParameter(response, "$modelGetChats");
                // arr works as an out parameter: the managed copy is written into slot 0 so the
                // caller can read it after the transaction.
                arr[0] = realm.copyToRealmOrUpdate(response);
                break;
            }
            default: {
                final ModelGetChat thisArg = (ModelGetChat) target;
                final ModelChatMessage message = (ModelChatMessage) argument;
                Intrinsics.checkNotNullParameter(thisArg, "$modelRealmGetChat");
                Intrinsics.checkNotNullParameter(message, "$modelChatMessage");
                // The message is appended only when RealmObject.isValid accepts the chat.
                if (RealmObject.isValid(thisArg)) {
                    // copyToRealmOrUpdate stores the message or overwrites the row with the same
                    // primary key before the managed copy is appended to the chat's message list.
                    thisArg.getMessages().add(realm.copyToRealmOrUpdate(message));
                    break;
                }
                break;
            }
        }
    }

}
