/*
 * A single callback object whose behaviour depends on `kind` and two untyped slots, `first` and
 * `second`, which it casts to the types each branch expects. It implements five interfaces. `call`
 * sends a request through a scheduler's queue. `accept` passes a payload on to two acceptors.
 * `then` removes a key from a set of pending tasks once a task completes. `execute` runs inside a
 * Realm write transaction and branches on `kind`: chat merging, reply flags, stored dejavu items,
 * wink resets, native ad rows, and copying like counts. `onMenuItemClick` branches on `kind`
 * between a note-list menu action and a note-details menu that reports spam or shares the note.
 * The caller must pair each `kind` with slot objects of the matching types, or the casts throw
 * ClassCastException.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.PopupMenu;

import app.async.ExceptionHandlers;
import app.core.ChatComparator;
import app.core.ChatMessageOrderComparator;
import app.core.PriceFormatter;
import app.core.UtilsKt;

import requests.Request;

import com.facebook.ads.NativeAd;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import kotlin.reflect.KProperty;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelLikes;
import de.tallator.bibflirt.models.ModelPusherData;
import de.tallator.bibflirt.models.Vote;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.models.popular_notes.ModelPopularNotes;
import de.tallator.bibflirt.ui.chat.ChatActivity;
import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.main.NotesAdapter;
import de.tallator.bibflirt.ui.main.NoteMenuActionCoroutine2;
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment;
import de.tallator.bibflirt.utils.FatalException;

import tasks.PendingTasks;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.time.Duration;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import computation.Computation;

import notedetails.ReportSpamCoroutine;

import logging.AppLog;

import acceptance.Acceptance;
import acceptance.Payload;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwnerKt;
import de.tallator.bibflirt.utils.CoroutineLaunch;

public final class DispatchingCallback implements Computation.Computable, Acceptance.Acceptor, Continuation, Realm.Transaction, PopupMenu.OnMenuItemClickListener {

    /**
     * Only `execute` (cases 3 to 7 and default) and `onMenuItemClick` (case 8 and default) read
     * this; `call`, `accept` and `then` ignore it and always use the same casts.
     */
    public final int kind;
    /**
     * What this holds depends on `kind` and on which interface method is invoked; in the branches
     * of `execute` it is usually the screen or model being updated.
     */
    public final Object first;
    /**
     * Holds the data the branch applies to `first`, such as new messages, push data, a result
     * list, a request or a task key.
     */
    public final Object second;

    /**
     * Stores the arguments without checks, so a wrong type only shows up as a ClassCastException
     * when a callback method runs.
     */
    public DispatchingCallback(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object call() {
        // The request is sent at once through the queue, and whatever `send` returns becomes the
        // result of this computation.
        MessageScheduler messageScheduler = (MessageScheduler) this.first;
        Request request = (Request) this.second;
        return messageScheduler.queue.send(request);
    }

    @Override
    public final void accept(Payload payload) {
        Acceptance.Acceptor acceptor = (Acceptance.Acceptor) this.first;
        Acceptance.Acceptor acceptor2 = (Acceptance.Acceptor) this.second;
        // The payload goes to the first acceptor, then the second; if the first one throws, the
        // second never sees it.
        acceptor.accept(payload);
        acceptor2.accept(payload);
    }

    @Override
    public final void execute(Realm realm) {
        // `realm` is the transaction's Realm, and every write below is committed or rolled back
        // with that transaction.
        switch (this.kind) {
            // Merges newly loaded messages into the stored chat, then brings the stored identity
            // flag and four user fields in line with the freshly loaded `chat`.
            case 3: {
                final ChatActivity chatActivity = (ChatActivity) this.first;
                final List<ModelChatMessage> newChatMessages = (List) this.second;
                final int DEFAULT_INDEX = ChatActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                Intrinsics.checkNotNullParameter(realm, "realm");
                final ModelGetChat realmChat = chatActivity.realmChat;
                // A null or empty list skips only the merge; the identity and user-field sync
                // below still runs.
                if (newChatMessages != null && !newChatMessages.isEmpty()) {
                    Intrinsics.checkNotNull(realmChat);
                    RealmList<ModelChatMessage> chatMessages = realmChat.getMessages();
                    // New messages must go into a Realm-managed list so they are saved with the
                    // transaction; an unmanaged list aborts with FatalException.
                    if (!chatMessages.isManaged()) {
                        throw new FatalException();
                    }
                    for (ModelChatMessage newMessage : newChatMessages) {
                        // Each message is copied into Realm and the managed copy is appended;
                        // nothing here filters out messages that are already stored.
                        chatMessages.add(realm.copyToRealm(newMessage));
                    }
                    final ChatMessageOrderComparator instance = ChatMessageOrderComparator.INSTANCE;
                    // Sorting once after all appends puts the list in comparator order, whatever
                    // order the messages arrived in.
                    java.util.Collections.sort(chatMessages, new ChatComparator(instance));
                }
                final ModelGetChat realmChat2 = chatActivity.realmChat;
                Intrinsics.checkNotNull(realmChat2);
                // The flag only goes from false to true; a stored chat already marked revealed is
                // never reset here.
                if (!realmChat2.getIdentity_revealed()) {
                    final ModelGetChat chat = chatActivity.chat;
                    Intrinsics.checkNotNull(chat);
                    if (chat.getIdentity_revealed()) {
                        chatActivity.identityRevealed = true;
                        final ModelGetChat realmChat3 = chatActivity.realmChat;
                        Intrinsics.checkNotNull(realmChat3);
                        realmChat3.setIdentity_revealed(true);
                        final ModelGetChat realmChat4 = chatActivity.realmChat;
                        Intrinsics.checkNotNull(realmChat4);
                        // The stored chat is replaced by the object that copyToRealm returns, so
                        // the field syncs below work on that returned object.
                        chatActivity.realmChat = realm.copyToRealm(realmChat4);
                    }
                }
                final ModelGetChat realmChat5 = chatActivity.realmChat;
                Intrinsics.checkNotNull(realmChat5);
                final ModelUserBasics user = realmChat5.getUser();
                Intrinsics.checkNotNull(user);
                final String picture = user.getPicture();
                final ModelGetChat chat2 = chatActivity.chat;
                Intrinsics.checkNotNull(chat2);
                final ModelUserBasics user2 = chat2.getUser();
                Intrinsics.checkNotNull(user2);
                // `areEqual` is a null-safe equals, so each field is written only when it changed;
                // a stored picture of null and a fresh one of null cause no write, while "a"
                // against "b" sets "b".
                if (!Intrinsics.areEqual(picture, user2.getPicture())) {
                    final ModelGetChat realmChat6 = chatActivity.realmChat;
                    Intrinsics.checkNotNull(realmChat6);
                    final ModelUserBasics user3 = realmChat6.getUser();
                    Intrinsics.checkNotNull(user3);
                    final ModelGetChat chat3 = chatActivity.chat;
                    Intrinsics.checkNotNull(chat3);
                    final ModelUserBasics user4 = chat3.getUser();
                    Intrinsics.checkNotNull(user4);
                    user3.setPicture(user4.getPicture());
                }
                final ModelGetChat realmChat7 = chatActivity.realmChat;
                Intrinsics.checkNotNull(realmChat7);
                final ModelUserBasics user5 = realmChat7.getUser();
                Intrinsics.checkNotNull(user5);
                // Repeats the compare-then-copy step for the blurred picture, and below for the
                // name and gender.
                final String pictureBlurred = user5.getPicture_blurred();
                final ModelGetChat chat4 = chatActivity.chat;
                Intrinsics.checkNotNull(chat4);
                final ModelUserBasics user6 = chat4.getUser();
                Intrinsics.checkNotNull(user6);
                if (!Intrinsics.areEqual(pictureBlurred, user6.getPicture_blurred())) {
                    final ModelGetChat realmChat8 = chatActivity.realmChat;
                    Intrinsics.checkNotNull(realmChat8);
                    final ModelUserBasics user7 = realmChat8.getUser();
                    Intrinsics.checkNotNull(user7);
                    final ModelGetChat chat5 = chatActivity.chat;
                    Intrinsics.checkNotNull(chat5);
                    final ModelUserBasics user8 = chat5.getUser();
                    Intrinsics.checkNotNull(user8);
                    user7.setPicture_blurred(user8.getPicture_blurred());
                }
                final ModelGetChat realmChat9 = chatActivity.realmChat;
                Intrinsics.checkNotNull(realmChat9);
                final ModelUserBasics user9 = realmChat9.getUser();
                Intrinsics.checkNotNull(user9);
                final String name = user9.getName();
                final ModelGetChat chat6 = chatActivity.chat;
                Intrinsics.checkNotNull(chat6);
                final ModelUserBasics user10 = chat6.getUser();
                Intrinsics.checkNotNull(user10);
                if (!Intrinsics.areEqual(name, user10.getName())) {
                    final ModelGetChat realmChat10 = chatActivity.realmChat;
                    Intrinsics.checkNotNull(realmChat10);
                    final ModelUserBasics user11 = realmChat10.getUser();
                    Intrinsics.checkNotNull(user11);
                    final ModelGetChat chat7 = chatActivity.chat;
                    Intrinsics.checkNotNull(chat7);
                    final ModelUserBasics user12 = chat7.getUser();
                    Intrinsics.checkNotNull(user12);
                    user11.setName(user12.getName());
                }
                final ModelGetChat realmChat11 = chatActivity.realmChat;
                Intrinsics.checkNotNull(realmChat11);
                final ModelUserBasics user13 = realmChat11.getUser();
                Intrinsics.checkNotNull(user13);
                final String gender = user13.getGender();
                final ModelGetChat chat8 = chatActivity.chat;
                Intrinsics.checkNotNull(chat8);
                final ModelUserBasics user14 = chat8.getUser();
                Intrinsics.checkNotNull(user14);
                if (!Intrinsics.areEqual(gender, user14.getGender())) {
                    final ModelGetChat realmChat12 = chatActivity.realmChat;
                    Intrinsics.checkNotNull(realmChat12);
                    final ModelUserBasics user15 = realmChat12.getUser();
                    Intrinsics.checkNotNull(user15);
                    final ModelGetChat chat9 = chatActivity.chat;
                    Intrinsics.checkNotNull(chat9);
                    final ModelUserBasics user16 = chat9.getUser();
                    Intrinsics.checkNotNull(user16);
                    user15.setGender(user16.getGender());
                }
                return;
            }
            // Copies the reply permission from the push data into the stored chat; with no stored
            // chat yet the push is ignored.
            case 4: {
                ChatFragment chatFragment = (ChatFragment) this.first;
                ModelPusherData modelPusherData = (ModelPusherData) this.second;
                ModelGetChat modelGetChat = chatFragment.realmChat;
                if (modelGetChat != null) {
                    modelGetChat.setCan_reply(modelPusherData.getCan_reply());
                }
                return;
            }
            // Stores the managed copy so later changes to the fragment's item go through Realm;
            // this uses the fragment's own Realm, and throws if that property was never set.
            case 5: {
                DirectMessageFragment directMessageFragment = (DirectMessageFragment) this.first;
                ModelHyperDejavu newHyperDejavu = (ModelHyperDejavu) this.second;
                Realm fragmentRealm = directMessageFragment.realm;
                if (fragmentRealm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                    throw null;
                }
                directMessageFragment.hyperDejavu = fragmentRealm.copyToRealm(newHyperDejavu);
                return;
            }
            case 6: {
                ModelHyperDejavu hyperDejavu = (ModelHyperDejavu) this.first;
                DejavuAdapter dejavuAdapter = (DejavuAdapter) this.second;
                // A deleted object, or one from a closed Realm, is invalid and must not be
                // written, so an error toast is shown instead.
                if (RealmObject.isValid(hyperDejavu)) {
                    hyperDejavu.setWinked(false);
                } else {
                    dejavuAdapter.getClass();
                    DejavuAdapter.showErrorToast();
                }
                return;
            }
            // Places loaded native ads into the result list. For ad slot i2 the target position p
            // comes from `newerUrlState`, and p - i2 removes the ad rows that come before it.
            // Example: slot 1 at p = 10 needs more than 9 results and takes its sort index from
            // result 8, plus one.
            case 7: {
                MainViewModel mainViewModel = (MainViewModel) this.first;
                RealmResults liveResults = (RealmResults) this.second;
                Duration duration = MainViewModel.LONG_REFRESH_INTERVAL;
                Intrinsics.checkNotNullParameter(mainViewModel, "this$0");
                try {
                    int i = mainViewModel.newerUrlState.size();
                    for (int i2 = 0; i2 < i; i2++) {
                        int indexBase = mainViewModel.newerUrlState.getPosition(i2);
                        // Too few results for this slot means the ad cannot be placed yet, so any
                        // existing row for the slot is deleted.
                        if (liveResults.size() <= indexBase - i2) {
                            AppLog.logger.warn("results.size() <= place - i", new Object[0]);
                            RealmQuery query = mainViewModel.realm.where(ModelHyperItemBase.class);
                            query.equalTo("uri", "fb_native_ad_dejavu" + i2);
                            ((RealmResults) query.findAll()).deleteAllFromRealm();
                        } else if (((NativeAd) mainViewModel.ads.get(i2)).isAdLoaded()) {
                            RealmQuery query2 = mainViewModel.realm.where(ModelHyperItemBase.class);
                            query2.equalTo("uri", "fb_native_ad_dejavu" + i2);
                            // The uri, built from a fixed prefix plus the slot number, is the
                            // primary key, so each slot has at most one row, reused here or
                            // created below.
                            ModelHyperItemBase hyperItemBase = (ModelHyperItemBase) query2.findFirst();
                            if (hyperItemBase == null) {
                                RealmModel createdObject = mainViewModel.realm.createObject(ModelHyperItemBase.class, "fb_native_ad_dejavu" + i2);
                                Intrinsics.checkNotNullExpressionValue(createdObject, "this.createObject(T::class.java, primaryKeyValue)");
                                hyperItemBase = (ModelHyperItemBase) createdObject;
                            }
                            // The item just before the ad's place in the results; its sort index
                            // plus one puts the ad right after it.
                            Object previousItem = liveResults.get((indexBase - 1) - i2);
                            Intrinsics.checkNotNull(previousItem);
                            long sortIndex = ((ModelHyperItemBase) previousItem).getSort_index() + 1;
                            hyperItemBase.setType("fb_native_ad_dejavu");
                            hyperItemBase.setSort_index(sortIndex);
                            // The timestamp is set to the same value as the sort index.
                            hyperItemBase.setTimestamp(sortIndex);
                            hyperItemBase.setAdPosition(i2);
                        }
                    }
                } catch (Throwable th) {
                    // Errors are logged and swallowed, so `execute` returns normally and the
                    // transaction is not aborted by them.
                    AppLog.logger.error((String) null, th, new Object[0]);
                }
                return;
            }
            // Copies votes and like counts from a likes response onto the matching popular notes,
            // matching a like's flirt id against a note's id.
            default: {
                Object obj;
                ModelLikes modelLikes = (ModelLikes) this.first;
                ModelPopularNotes modelPopularNotes = (ModelPopularNotes) this.second;
                List<ModelLikes.Like> like_list = modelLikes.getLikes();
                int size = like_list.size();
                int lastIndex = kotlin.collections.CollectionsKt.getLastIndex(like_list);
                if (lastIndex >= 0) {
                    int i3 = 0;
                    while (true) {
                        // The list size is rechecked each round, so a list changed during the loop
                        // throws instead of reading stale indices.
                        if (like_list.size() != size) {
                            throw new ConcurrentModificationException();
                        } else {
                            ModelLikes.Like like = like_list.get(i3);
                            // A linear search that stops at the first note with a matching id, or
                            // leaves `obj` null when none matches.
                            Iterator<ModelHyperItemBase> it = modelPopularNotes.getItems().iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    obj = null;
                                    break;

                                } else {
                                    obj = it.next();
                                    if (((ModelHyperItemBase) obj).getId() == like.getFlirt_id()) {
                                        break;
                                    }
                                }
                            }
                            ModelHyperItemBase modelHyperItemBase2 = (ModelHyperItemBase) obj;
                            // A like with no matching note fails here, inside the transaction.
                            Intrinsics.checkNotNull(modelHyperItemBase2);
                            ModelHyperZenreNix modelHyperZenreNix = modelHyperItemBase2.getZenreNix();
                            Intrinsics.checkNotNull(modelHyperZenreNix);
                            RealmList<Vote> votes = modelHyperZenreNix.getVotes();
                            // Clearing and then adding replaces the whole vote list, so votes that
                            // are missing from the response are removed.
                            votes.clear();
                            votes.addAll(like.getVotes());

                            ModelHyperZenreNix modelHyperZenreNix2 = modelHyperItemBase2.getZenreNix();
                            Intrinsics.checkNotNull(modelHyperZenreNix2);
                            modelHyperZenreNix2.setLikes(like.getLikes());
                            // The loop ends after index `lastIndex`; an empty like list gives a
                            // `lastIndex` of -1 and returns before the loop.
                            if (i3 != lastIndex) {
                                i3++;
                            } else
                                return;
                        }
                    }

                } else
                    return;
            }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        switch (this.kind) {
            // Any menu item launches the note action coroutine in the activity's lifecycle scope
            // with errors ignored, and the click is reported as handled.
            case 8: {
                NotesAdapter notesAdapter = (NotesAdapter) this.first;
                NotesAdapter.ZenreNixHolder zenreNixHolder = (NotesAdapter.ZenreNixHolder) this.second;
                Intrinsics.checkNotNullParameter(notesAdapter, "this$0");
                Intrinsics.checkNotNullParameter(zenreNixHolder, "this$1");
                CoroutineLaunch.launchWithDefaults(LifecycleOwnerKt.getLifecycleScope(notesAdapter.activity), ExceptionHandlers.ignoringHandler, 0, new NoteMenuActionCoroutine2(it, zenreNixHolder, null), 2);
                return true;
            }
            default: {
                NoteDetailsFragment noteDetailsFragment = (NoteDetailsFragment) this.first;
                String str = (String) this.second;
                KProperty<Object>[] kPropertyArr = NoteDetailsFragment.bindingProperties;
                Intrinsics.checkNotNullParameter(noteDetailsFragment, "this$0");
                Intrinsics.checkNotNullParameter(str, "$uri");
                // Only the report and share items do anything; other ids fall through and are
                // still reported as handled.
                switch (it.getItemId()) {
                    case R.id.menu_item_report_spam:
                        // Reporting runs in the fragment's scope with the note uri passed in, and
                        // its errors are ignored.
                        CoroutineLaunch.launchWithDefaults(UtilsKt.getFragmentScope(noteDetailsFragment), ExceptionHandlers.ignoringHandler, 0, new ReportSpamCoroutine(str, null), 2);
                        break;
                    case R.id.menu_item_share:
                        // Builds a plain-text send intent. Own notes use a resource string with
                        // the share url; other notes use the app-string formatter, which needs a
                        // non-null url.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.setType("text/plain");
                        ModelHyperItemBase modelHyperItemBase = noteDetailsFragment.item;
                        Intrinsics.checkNotNull(modelHyperItemBase);
                        ModelHyperZenreNix modelHyperZenreNix = modelHyperItemBase.getZenreNix();
                        Intrinsics.checkNotNull(modelHyperZenreNix);
                        if (modelHyperZenreNix.is_own()) {
                            Object[] objArr = new Object[1];
                            ModelHyperItemBase modelHyperItemBase2 = noteDetailsFragment.item;
                            Intrinsics.checkNotNull(modelHyperItemBase2);
                            ModelHyperZenreNix modelHyperZenreNix2 = modelHyperItemBase2.getZenreNix();
                            Intrinsics.checkNotNull(modelHyperZenreNix2);
                            objArr[0] = modelHyperZenreNix2.getShare_url();
                            Context context = noteDetailsFragment.getContext();
                            Intrinsics.checkNotNull(context);
                            // `str` is reused: from here on it holds the share text instead of the
                            // uri.
                            str = context.getResources().getString(R.string.stream_share_mylovenote_text, objArr);
                            Context context2 = noteDetailsFragment.getContext();
                            Intrinsics.checkNotNull(context2);
                            CharSequence text = context2.getResources().getText(R.string.stream_share_mylovenote_subject);
                            Intrinsics.checkNotNullExpressionValue(text, "resources.getText(id)");
                            intent.putExtra("android.intent.extra.SUBJECT", text);
                        } else {
                            PriceFormatter priceFormatter = PriceFormatter.instance;
                            Object[] objArr2 = new Object[1];
                            ModelHyperItemBase modelHyperItemBase3 = noteDetailsFragment.item;
                            Intrinsics.checkNotNull(modelHyperItemBase3);
                            ModelHyperZenreNix modelHyperZenreNix3 = modelHyperItemBase3.getZenreNix();
                            Intrinsics.checkNotNull(modelHyperZenreNix3);
                            String share_url = modelHyperZenreNix3.getShare_url();
                            Intrinsics.checkNotNull(share_url);
                            objArr2[0] = share_url;
                            str = priceFormatter.getAppString(R.string.stream_share_zenrenix_text, objArr2);
                            Context context3 = noteDetailsFragment.getContext();
                            Intrinsics.checkNotNull(context3);
                            CharSequence text2 = context3.getResources().getText(R.string.stream_share_mylovenote_subject);
                            Intrinsics.checkNotNullExpressionValue(text2, "resources.getText(id)");
                            intent.putExtra("android.intent.extra.SUBJECT", text2);
                        }
                        // Both branches end up here, so the text extra always carries whichever
                        // share text was built above.
                        intent.putExtra("android.intent.extra.TEXT", str);
                        try {
                            ComponentActivity activity = noteDetailsFragment.getActivity();
                            Intrinsics.checkNotNull(activity);
                            Context context4 = noteDetailsFragment.getContext();
                            Intrinsics.checkNotNull(context4);
                            CharSequence text3 = context4.getResources().getText(R.string.stream_share_zenrenix_subject);
                            Intrinsics.checkNotNullExpressionValue(text3, "resources.getText(id)");
                            // A chooser lets the user pick the target app; its result comes back
                            // to the activity under request code 1234.
                            activity.startActivityForResult(Intent.createChooser(intent, text3), 1234);
                            break;
                        } catch (ActivityNotFoundException unused) {
                            app.core.CommonExtensionsKt.showToast(R.string.misc_error_sharing_failed, android.widget.Toast.LENGTH_SHORT);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        }
    }

    @Override
    public final Object then(Task task) {
        Task task2 = task;
        PendingTasks pendingTasks = (PendingTasks) this.first;
        String str = (String) this.second;
        synchronized (pendingTasks) {
            pendingTasks.pendingTasks.remove(str);
        }
        return task2;
    }
}
