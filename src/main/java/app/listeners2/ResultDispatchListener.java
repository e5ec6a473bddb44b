/*
 * Bundles several unrelated callbacks into one class: the int type picks the behaviour, and the
 * two Object fields hold whatever that behaviour casts them to. As an activity-result callback, it
 * pulls a Credential from a successful result and hands its id to a PhoneFragment as the phone
 * number. As a Realm transaction, it runs one of four updates chosen by type: placing ad items
 * among notes (1), copying like state onto stored notes (2), pruning encounters at least 28 days
 * old (3), and merging or removing chats (any other value). Subject and owner are cast without
 * checks, so a caller must pass objects matching the chosen path, or a ClassCastException is
 * thrown.
 */
package app.listeners2;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.credentials.Credential;

import de.tallator.bibflirt.models.ModelAd;
import de.tallator.bibflirt.models.ModelLikes;
import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChats;
import de.tallator.bibflirt.models.hyperlocal.ModelEncounter;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;
import de.tallator.bibflirt.ui.login.phone.PhoneFragment;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.main.NotesFragment;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import io.realm.RealmResults;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import app.core.IntentExtras;
import app.core.TimeFormatter;

import app.event.IntPair;

import app.collections.CollectionsHelper;

import kotlin.reflect.KProperty;

import logging.AppLog;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.internal.Intrinsics;

import app.model.EncounterPlaceholder;

public final class ResultDispatchListener implements ActivityResultCallback, Realm.Transaction {

    public final int type;
    public final Object subject, owner;

    public ResultDispatchListener(int type, Object subject, Object owner) {
        this.type = type;
        this.subject = subject;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object __result) {
        // The type field is ignored here; subject must be the Class used to read the Credential
        // extra, and owner the PhoneFragment.
        final Class credentialClass = (Class) this.subject;
        final PhoneFragment phoneFragment = (PhoneFragment) this.owner;
        final KProperty[] kPropertyArray = PhoneFragment.propertyRefs;
        Intrinsics.checkNotNullParameter(credentialClass, "$credentialClass");
        Intrinsics.checkNotNullParameter(phoneFragment, "this$0");
        final ActivityResult activityResult = (ActivityResult) __result;
        // -1 is Android's RESULT_OK, so cancelled results are ignored.
        if (activityResult.mResultCode == -1) {
            try {
                final Intent intent = activityResult.mData;
                if (intent != null) {
                    // A missing intent or extra leaves the phone field untouched, and any
                    // exception while reading or applying the id is logged rather than rethrown.
                    final Credential credential = (Credential) IntentExtras.getParcelableExtra(intent, "com.google.android.gms.credentials.Credential", credentialClass);
                    if (credential != null) {
                        final String id = credential.getId();
                        Intrinsics.checkNotNullExpressionValue(id, "id");
                        phoneFragment.applyPhoneNumber(id);
                    }
                }
            } catch (Exception exception) {
                AppLog.tree.error(null, exception, new Object[0]);
            }
        }
    }

    @Override
    public final void execute(Realm realm) {
        switch (type) {

            case 1: {

                // Subject is the view model holding adState and its realm; owner is the ordered
                // note results that the ads are slotted between.
                final MainViewModel _this_ = (MainViewModel) this.subject;
                final OrderedRealmCollection realmResults = (RealmResults) this.owner;
                final Duration duration = MainViewModel.LONG_REFRESH_INTERVAL;
                Intrinsics.checkNotNullParameter(_this_, "this$0");

                try {
                    // adState pairs an insert position (keyAt) with an ad (valueAt). The code
                    // treats insertIndex - index as the number of notes that must come before the
                    // ad at that index.
                    final int normalCount = _this_.adState.size();
                    for (int index = 0; index < normalCount; ++index) {
                        final int insertIndex = _this_.adState.keyAt(index);
                        // Example with ads at keys 3 and 7: index 0 needs more than 3 notes and
                        // sorts after note 2; index 1 needs more than 6 and sorts after note 5.
                        if (realmResults.size() <= insertIndex - index) {

                            // Not enough notes before this ad position: drop its ad item
                            AppLog.tree.warn("results.size() <= place - i", new Object[0]);
                            // Items are keyed by the uri "spotted_notes_ad" plus the loop index,
                            // so the same index always reuses or deletes the same item.
                            _this_.realm.where(ModelHyperItemBase.class).equalTo("uri", "spotted_notes_ad" + index).findAll().deleteAllFromRealm();

                        } else {

                            final ModelHyperItemBase spottedAdItem = (ModelHyperItemBase) _this_.realm.where(ModelHyperItemBase.class).equalTo("uri", "spotted_notes_ad" + index).findFirst();
                            // When no item has that uri, realm.createObject is called with the same uri.
                            final ModelHyperItemBase spottedAdItemFinal = spottedAdItem == null ? (ModelHyperItemBase) _this_.realm.createObject(ModelHyperItemBase.class, "spotted_notes_ad" + index) : spottedAdItem;

                            // The ad is sorted right after the note in front of its position
                            final int indexLastNoteForCurrentAd = (insertIndex - 1) - index;
                            final long sortIndexOfCurrentAd = ((ModelHyperItemBase) realmResults.get(indexLastNoteForCurrentAd)).getSort_index() + 1L;

                            spottedAdItemFinal.setType("spotted_notes_ad");

                            spottedAdItemFinal.setSort_index(sortIndexOfCurrentAd);
                            // Timestamp gets the same value as sort_index, so ordering by either
                            // field places the ad after its note.
                            spottedAdItemFinal.setTimestamp(sortIndexOfCurrentAd);

                            // The ad from adState is stored or updated in Realm first. The
                            // returned managed copy is the one that gets linked and whose id is
                            // posted.
                            final ModelAd ad = (ModelAd) _this_.realm.copyToRealmOrUpdate((RealmModel) _this_.adState.valueAt(index));
                            final int pos = insertIndex;

                            final IntPair intPair = new IntPair(ad.getId(), pos);

                            // An IntPair of the ad id and its insert position is posted on the
                            // default EventBus for each placed ad.
                            EventBus.getDefault().post(intPair);

                            spottedAdItemFinal.setSpottedAd(ad);
                        }
                    }

                } catch (Throwable throwable) {
                    // Because the failure is caught here, changes made earlier in the loop stay in
                    // the transaction instead of being rolled back.
                    AppLog.tree.error(null, throwable, new Object[0]);
                }

                return;

            }

            case 2: {

                // Subject carries fresh like data; owner is the stored notes whose vote state gets
                // updated.
                final ModelLikes modelLikes = (ModelLikes) this.subject;
                final RealmResults notes = (RealmResults) this.owner;
                final NotesFragment.Companion companion = NotesFragment.Companion;
                Intrinsics.checkNotNullParameter(modelLikes, "$modelLikes");

                final List<ModelLikes.Like> likes = modelLikes.getLikes();

                final int likesSize = likes.size();
                final int lastLike = CollectionsHelper.lastIndex(likes);

                // A negative lastLike, as for an empty likes list, leaves every note untouched.
                if (lastLike >= 0) {

                    // The loop runs while the list size is unchanged and exits by returning at
                    // lastLike. If the size changes mid-loop, control falls through to the
                    // ConcurrentModificationException below.
                    for (int likeIndex = 0; likes.size() == likesSize; ++likeIndex) {

                        final ModelLikes.Like like = likes.get(likeIndex);
                        Intrinsics.checkNotNullExpressionValue(notes, "notes");

                        final RealmResults notesFinal = notes;

                        ModelHyperZenreNix realmNote = null;

                        // This linear scan updates only the first note whose id equals the like's
                        // flirt_id, so cost grows with likes times notes. A like with no matching
                        // note is skipped.
                        for (java.util.Iterator iterator = notesFinal.iterator(); iterator.hasNext(); ) {
                            final ModelHyperZenreNix note = (ModelHyperZenreNix) iterator.next();
                            if (note.getId() == like.getFlirt_id()) {
                                realmNote = note;
                                break;
                            }
                        }
                        if (realmNote != null) {
                            AppLog.tree.info("updateLikes A4 ok " + realmNote.getVote_state() + " " + like.getVote_state(), new Object[0]);
                            realmNote.setVote_state(like.getVote_state());
                            // Votes are cleared before the add, so the stored list ends up exactly
                            // equal to the like's votes rather than merged with them.
                            realmNote.getVotes().clear();
                            realmNote.getVotes().addAll(like.getVotes());
                            realmNote.setLikes(like.getLikes());
                        }

                        if (likeIndex == lastLike) {
                            return;
                        }

                    }
                    throw new ConcurrentModificationException();
                }
                return;

            }

            case 3: {

                // Subject is the list of shared encounters; owner is the fragment whose realm
                // holds the stored copies.
                final RealmList commonLocations = (RealmList) this.subject;
                final OtherProfileFragment this_ = (OtherProfileFragment) this.owner;
                final KProperty[] kPropertyArray = OtherProfileFragment.delegatedProperties;
                Intrinsics.checkNotNullParameter(commonLocations, "$commonLocations");
                Intrinsics.checkNotNullParameter(this_, "this$0");

                final int lastLocation = commonLocations.size() - 1;
                if (lastLocation >= 0) {

                    // The list is walked from its end, so removing entry i shifts only entries
                    // that have already been visited.
                    int i = lastLocation;
                    do {

                        final int previous = i - 1;
                        final ModelEncounter encounter = (ModelEncounter) commonLocations.get(i);
                        final ZoneId systemDefaultZone = TimeFormatter.systemZone;
                        Intrinsics.checkNotNull(encounter);

                        final Number seconds = encounter.getDate();
                        Intrinsics.checkNotNullParameter(seconds, "seconds");

                        final Instant of = Instant.ofEpochSecond(seconds.longValue());
                        final Instant now = Instant.now();

                        // Age counts whole days from the encounter's epoch-second date to now. An
                        // encounter 30 days old is pruned; one 27 days old is kept.
                        if (ChronoUnit.DAYS.between(of, now) >= 28) {
                            // Placeholder entries take the list's h call instead of a Realm lookup
                            // and delete.
                            if (encounter instanceof EncounterPlaceholder) {
                                commonLocations.h(i);
                            } else {
                                final Realm realm2 = this_.realm;
                                if (realm2 != null) {

                                    // Other entries are looked up as stored objects by id and
                                    // deleted from Realm when found. They are then removed from
                                    // the list either way.
                                    final ModelEncounter encounter2 = (ModelEncounter) realm2.where(ModelEncounter.class).equalTo("id", encounter.getId()).findFirst();

                                    if (encounter2 != null) {
                                        RealmObject.deleteFromRealm(encounter2);
                                    }

                                    commonLocations.remove(encounter);

                                } else {
                                    // An unset realm in the fragment ends the walk with the Kotlin
                                    // runtime's uninitialized-property exception.
                                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                                    throw null;
                                }
                            }
                        }

                        if (previous < 0) {
                            return;
                        }

                        i = previous;

                    } while (true);
                }
                return;

            }

            default: {

                // Reached for any type other than 1 to 3. Subject is the incoming chats; owner is
                // the response whose payload list mirrors the stored chats.
                final List modelChats = (List) this.subject;
                final ModelGetChats getChats = (ModelGetChats) this.owner;

                Intrinsics.checkNotNullParameter(modelChats, "$modelChats");

                for (Iterator iterator = modelChats.iterator(); iterator.hasNext(); ) {
                    final ModelChat chat = (ModelChat) iterator.next();
                    Intrinsics.checkNotNullExpressionValue(realm, "realm");
                    // Stored chats are matched on the chat field of each incoming chat.
                    final ModelChat modelChat = (ModelChat) realm.where(ModelChat.class).equalTo("chat", chat.getChat()).findFirst();
                    if (chat.getRemoved()) {
                        if (modelChat != null) {
                            getChats.getPayload().remove(modelChat);
                            // The last message is read and deleted before the chat itself, since a
                            // deleted Realm object's fields can no longer be read.
                            final ModelChatMessage lastMessage = modelChat.getLast_message();
                            if (lastMessage != null) {
                                RealmObject.deleteFromRealm(lastMessage);
                            }
                            RealmObject.deleteFromRealm(modelChat);
                        }
                    } else {
                        // realmChat, the value returned by realm.copyToRealmOrUpdate, is what goes into the payload,
                        // not chat.
                        final ModelChat realmChat = (ModelChat) realm.copyToRealmOrUpdate(chat);
                        final ModelChatMessage lastMessage = realmChat.getLast_message();
                        if (modelChat != null) {
                            // An existing stored chat is not added to the payload again. Only its
                            // last message, latest action and identity flag are taken from the
                            // managed copy.
                            modelChat.setLast_message(lastMessage);
                            modelChat.setLatest_action(realmChat.getLatest_action());
                            modelChat.setIdentity_revealed(realmChat.getIdentity_revealed());
                        } else {
                            getChats.getPayload().add(realmChat);
                        }
                    }
                }
                return;

            }

        }

    }

}
