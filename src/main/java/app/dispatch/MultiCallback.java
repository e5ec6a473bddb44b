/*
 * Bundles several small handlers into one object, where the int kind picks a branch and owner and
 * payload hold the two values that branch casts and uses. apply ignores kind: it asks the owner's
 * n method for a context id and reports whether any events row carries that id. execute runs
 * inside a Realm write transaction. By kind it sets a chat id on a dejavu, places ad rows among
 * feed results, copies like data onto notes, or refreshes a flirt note's like count and votes.
 * onMenuItemClick either starts a continuation for a liked note's menu item or handles report and
 * block on another user's profile. Each branch casts owner and payload without checks, so a kind
 * that does not match the objects passed fails with ClassCastException.
 */
package app.dispatch;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.r0_2;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelAd;
import de.tallator.bibflirt.models.ModelLikes;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem;
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsNote;
import de.tallator.bibflirt.models.payment.ModelDirectMsgAnswer;
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.main.NotesFragment;
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import app.dispatch.s_2;
import app.zenrenix.ZenreNixAdapter;
import app.zenrenix.NoteMenuItemContinuation;
import events.AdReadyEvent;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

import fc.i_2;
import mb.e_2;
import n6.c1;
import timber.log.Timber;

/**
 * Shared callback; {@code kind} selects which of the bundled handlers runs.
 */
public final class MultiCallback implements s_2.b_2, Realm.Transaction, r0_2.a_2 {
    /**
     * Branch selector. execute handles 1, 2, 3 and treats any other value as its default.
     * onMenuItemClick handles 4 and sends any other value to its default.
     */
    public final int kind;
    /**
     * Captured receiver for the chosen branch, such as a DirectMessageFragment for kind 1 or a
     * ZenreNixAdapter for kind 4. apply always treats it as s_2.
     */
    public final Object owner;
    /**
     * Second captured value that pairs with owner, such as the message answer, the feed results,
     * or the first name for the report dialog.
     */
    public final Object payload;
    /**
     * The argument order is owner, then payload, then the kind selector, which is stored as kind.
     */
    public MultiCallback(Object owner, Object payload, int type) {
        this.kind = type;
        this.owner = owner;
        this.payload = payload;
    }
    @Override
    public Object apply(Object arg) {
        s_2 this$0 = (s_2) this.owner;
        t4.q_2 feature = (t4.q_2) this.payload;
        SQLiteDatabase it = (SQLiteDatabase) arg;
        Long contextId = this$0.n(it, feature);
        // Without a context id no event row can match, so false is returned without querying.
        if (contextId == null) {
            return Boolean.FALSE;
        }
        // The query runs on the database returned by the owner's l(), not on the one passed in.
        // LIMIT 1 is enough because only the presence of a row matters, and the cursor goes to
        // s_2.y to produce the Boolean.
        return (Boolean) s_2.y(this$0.l().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}), r3.n_2.j);
    }
    @Override
    public void execute(Realm realm) {
        switch (this.kind) {
            case 1:
                DirectMessageFragment this$0 = (DirectMessageFragment) this.owner;
                ModelDirectMsgAnswer answer = (ModelDirectMsgAnswer) this.payload;
                i_2<Object>[] messageProperties = DirectMessageFragment.delegatedProperties;
                k8.a_2.g(this$0, "this$0");
                k8.a_2.g(answer, "$answer");
                ModelHyperDejavu dejavu = this$0.dejavu;
                k8.a_2.d(dejavu);
                // Kind 1 links the fragment's dejavu to the answer's chat. The dejavu must already
                // be non-null here.
                dejavu.setChat_id(answer.getChat());
                return;
            case 2:
                MainViewModel mainViewModel = (MainViewModel) this.owner;
                OrderedRealmCollection results = (RealmResults) this.payload;
                i_2<Object>[] viewModelProperties = MainViewModel.activityProperties;
                k8.a_2.g(mainViewModel, "this$0");
                try {
                    // Kind 2 walks each ad position, and the pair of place and index drives both
                    // the bounds check and the choice of anchor item.
                    int adCount = mainViewModel.adModels.k();
                    for (int index = 0; index < adCount; index++) {
                        int place = mainViewModel.adModels.i(index);
                        // When there are too few results for this ad's slot, its existing row is
                        // removed. Example: place 5 at index 1 compares the size against 4, so
                        // fewer than 5 results deletes spotted_dejavu_ad1.
                        if (results.size() <= place - index) {
                            Object[] logArgs = new Object[0];
                            Timber.d("results.size() <= place - i", Arrays.copyOf(logArgs, logArgs.length));
                            Realm currentRealm = mainViewModel.getRealm();
                            currentRealm.checkIfValid();
                            RealmQuery realmQuery = new RealmQuery<>(currentRealm, ModelHyperItemBase.class);
                            realmQuery.equalTo("uri", "spotted_dejavu_ad" + index);
                            realmQuery.findAll().deleteAllFromRealm();
                        } else {
                            Realm currentRealm = mainViewModel.getRealm();
                            currentRealm.checkIfValid();
                            RealmQuery realmQuery = new RealmQuery<>(currentRealm, ModelHyperItemBase.class);
                            realmQuery.equalTo("uri", "spotted_dejavu_ad" + index);
                            ModelHyperItemBase modelHyperItemBase = (ModelHyperItemBase) realmQuery.findFirst();
                            // createObject with a primary key fails if that key already exists, so
                            // the row is created only when the lookup found none. Repeated runs
                            // reuse one row per index.
                            if (modelHyperItemBase == null) {
                                RealmModel created = mainViewModel.getRealm().createObject(ModelHyperItemBase.class, "spotted_dejavu_ad" + index);
                                k8.a_2.e(created, "this.createObject(T::class.java, primaryKeyValue)");
                                modelHyperItemBase = (ModelHyperItemBase) created;
                            }
                            // The anchor is the result just before the ad's slot, and the ad sorts
                            // one above it. With place 5 and index 1 the anchor is results.get(3);
                            // an anchor sort_index of 40 gives 41, which is also used as the
                            // timestamp.
                            Object it = results.get((place - 1) - index);
                            k8.a_2.d(it);
                            long sort_index = ((ModelHyperItemBase) it).getSort_index() + 1;
                            modelHyperItemBase.setType("spotted_dejavu_ad");
                            modelHyperItemBase.setSort_index(sort_index);
                            modelHyperItemBase.setTimestamp(sort_index);
                            // The ad model is copied into Realm, or merged if it exists, so the
                            // managed copy can be linked to the row. The event carries the ad's id
                            // and its target place.
                            ModelAd modelAd = (ModelAd) mainViewModel.getRealm().copyToRealmOrUpdate((RealmModel) mainViewModel.adModels.l(index));
                            nd.b_2.b().f(new AdReadyEvent(modelAd.getId(), place));
                            modelHyperItemBase.setSpottedAd(modelAd);
                        }
                    }
                } catch (Throwable error) {
                    Object[] errorArgs = new Object[0];
                    Timber.e(error, null, Arrays.copyOf(errorArgs, errorArgs.length));
                }
                return;
            case 3:
                ModelLikes modelLikes = (ModelLikes) this.owner;
                RealmResults notes = (RealmResults) this.payload;
                NotesFragment.Companion companion = NotesFragment.Companion;
                k8.a_2.g(modelLikes, "$modelLikes");
                // Kind 3 takes each like and copies its vote state, votes and like count onto the
                // note whose id equals the like's flirt_id.
                List<ModelLikes.Like> likes = modelLikes.getLikes();
                int size = likes.size();
                int lastIndex = d.f_2.p(likes);
                // A negative lastIndex means there are no likes, so nothing is touched.
                if (lastIndex < 0) {
                    return;
                }
                int likeIndex = 0;
                while (true) {
                    int nextIndex = likeIndex + 1;
                    // Throws if the likes list changes size while it is being walked.
                    if (likes.size() != size) {
                        throw new ConcurrentModificationException();
                    }
                    ModelLikes.Like like = likes.get(likeIndex);
                    k8.a_2.e(notes, "notes");
                    java.util.Iterator iterator = notes.iterator();
                    Object next;
                    // Each like triggers a linear scan of all notes, so the cost grows with likes
                    // times notes. The first matching note wins, and a like with no matching note
                    // is skipped.
                    while (true) {
                        if (!iterator.hasNext()) {
                            next = null;
                            break;
                        }
                        next = iterator.next();
                        if (((ModelHyperZenreNix) next).getId() == like.getFlirt_id()) {
                            break;
                        }
                    }
                    ModelHyperZenreNix note = (ModelHyperZenreNix) next;
                    if (note != null) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("updateLikes A4 ok ");
                        builder.append(note.getVote_state());
                        builder.append(' ');
                        builder.append(like.getVote_state());
                        String message = builder.toString();
                        Object[] messageArgs = new Object[0];
                        Timber.d(message, Arrays.copyOf(messageArgs, messageArgs.length));
                        note.setVote_state(like.getVote_state());
                        // Clearing before addAll replaces the vote list instead of appending to
                        // it.
                        note.getVotes().clear();
                        note.getVotes().addAll(like.getVotes());
                        note.setLikes(like.getLikes());
                    }
                    if (likeIndex == lastIndex) {
                        return;
                    }
                    likeIndex = nextIndex;
                }
            default:
                ModelMyFlirtsItem item = (ModelMyFlirtsItem) this.owner;
                ModelLikes.Like updatedLike = (ModelLikes.Like) this.payload;
                i_2<Object>[] notesProperties = MyNotesFragment.delegatedProperties;
                k8.a_2.g(item, "$item");
                k8.a_2.g(updatedLike, "$like");
                // In the default kind, the item's note gets the like count and has its votes
                // replaced by those of the updated like. getNote must return non-null on each of
                // its three calls.
                ModelMyFlirtsNote noteForCount = item.getNote();
                k8.a_2.d(noteForCount);
                noteForCount.setLike_count(updatedLike.getLikes());
                ModelMyFlirtsNote noteForClear = item.getNote();
                k8.a_2.d(noteForClear);
                noteForClear.getVotes().clear();
                ModelMyFlirtsNote noteForVotes = item.getNote();
                k8.a_2.d(noteForVotes);
                noteForVotes.getVotes().addAll(updatedLike.getVotes());
                return;
        }
    }
    @Override // androidx.appcompat.widget.r0_2.a_2
    public boolean onMenuItemClick(MenuItem item) {
        switch (this.kind) {
            case 4:
                ZenreNixAdapter this$0 = (ZenreNixAdapter) this.owner;
                ZenreNixAdapter.LikedNoteHolder this$1 = (ZenreNixAdapter.LikedNoteHolder) this.payload;
                k8.a_2.g(this$0, "this$0");
                k8.a_2.g(this$1, "this$1");
                // Kind 4 passes the clicked item and holder to a NoteMenuItemContinuation, started
                // through b2.a_2.C on the adapter's activity. Returning true marks the click as
                // handled.
                b2.a_2.C(d.f_2.q(this$0.activity), k9.c_2.b, 0, new NoteMenuItemContinuation(item, this$1, null), 2, null);
                return true;
            default:
                OtherProfileFragment fragment = (OtherProfileFragment) this.owner;
                String firstName = (String) this.payload;
                i_2<Object>[] profileProperties = OtherProfileFragment.delegatedProperties;
                k8.a_2.g(fragment, "this$0");
                k8.a_2.g(firstName, "$firstName");
                ModelHyperDejavu dejavu = fragment.dejavu;
                // In the default kind, nothing happens unless the dejavu still exists as a valid
                // Realm object and the activity is neither null nor finishing. The click is still
                // reported as handled.
                if (dejavu != null && RealmObject.isValid(dejavu)) {
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        int itemId = item.getItemId();
                        // Report opens a DialogFragmentReportUser whose arguments carry the user
                        // id, first name and listener. Block delegates to blockUser, and any other
                        // item id is ignored.
                        if (itemId == R.id_2.menu_item_report) {
                            androidx.fragment.app.p_2 hostActivity = fragment.getActivity();
                            k8.a_2.d(hostActivity);
                            ModelHyperDejavu reportedDejavu = fragment.dejavu;
                            k8.a_2.d(reportedDejavu);
                            int user_id = reportedDejavu.getUser_id();
                            DialogFragmentReportUser.Listener listener = fragment.reportListener;
                            k8.a_2.g(listener, "listener");
                            DialogFragmentReportUser dialog = new DialogFragmentReportUser();
                            e_2[] arguments = new e_2[3];
                            arguments[0] = new e_2<>("user_id", Integer.valueOf(user_id));
                            arguments[1] = new e_2<>("user_name", firstName);
                            arguments[2] = new e_2<>("listener", listener);
                            Bundle bundle = c1.c(arguments);
                            dialog.setArguments(bundle);
                            // The dialog class name serves as the fragment tag.
                            String name = DialogFragmentReportUser.class.getName();
                            dialog.show(hostActivity.getSupportFragmentManager(), name);
                        } else if (itemId == R.id_2.menu_item_block) {
                            fragment.blockUser();
                        }
                    }
                }
                return true;
        }
    }
}
