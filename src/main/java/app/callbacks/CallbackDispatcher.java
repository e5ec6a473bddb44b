/*
 * Bundles many unrelated single-method callbacks into one class: each interface method casts
 * target to the type its handler expects, and onActivityResult and execute also branch on kind to
 * choose among several handlers. The other callback methods ignore kind, so the caller must pair
 * the right target with the interface it hands the object to. Handlers cover grouping SQLite
 * cursor rows, wiring bottom navigation and tabs, handling activity results, running Realm
 * transactions and turning a messaging registration response bundle into a token. Nothing is
 * checked at construction, so a mismatched target or kind only surfaces as a ClassCastException
 * when the callback fires.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.chat.ChatsFragment;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.MainActivity;
import de.tallator.bibflirt.ui.main.NotesAdapter;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import app.facebookpicture.PhotoPickerBottomSheet;
import app.facebookpicture.PickPictureTypeFragment;
import app.facebookpicture.ProfileImageViewModel;

import timber.log.Timber;
import visitors.VisitorsContainerFragment;
import visitors.VisitorsViewModel;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import j5.r_2;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callback that dispatches on {@link #kind} to one of several handlers.
 */
public final class CallbackDispatcher implements k5.a_2.a_3, r_2.a_2, w7.a_2.a_3,
        Continuation, androidx.activity.result.ActivityResultCallback, Realm.Transaction, NavigationBarView.b_2,
        com.google.android.material.tabs.d_2.b_2, vd.o_2.b_2 {

    /** Selects which handler runs. */
    public final int kind;

    /** The object the handler works on. */
    public final Object target;

    /**
     * Stores the pair without checks; both fields are final and no handler reassigns them, so one
     * instance can be handed to several callback slots.
     */
    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Ignores kind and always returns null; the target must be the MessageScheduler whose metrics
     * store receives the f() call.
     */
    @Override public Object a() {
        ((MessageScheduler) target).metricsStore.f();
        return null;
    }

    /**
     * The target must be a mutable map owned by the caller; results are collected into it rather
     * than returned, so this always returns null. Each row is read with column 0 as a long key and
     * columns 1 and 2 as strings. Example: rows (5,"a","b") and (5,"c","d") leave a single key 5
     * whose set holds entries built from both rows.
     */
    @Override public Object apply(Object obj) {
        Map<Long, Set<r_2.b_2>> map = (Map<Long, Set<r_2.b_2>>) target;
        Cursor cursor = (Cursor) obj;
        // moveToNext consumes the cursor from its current position onward; the cursor is not
        // closed here.
        while(cursor.moveToNext()) {

            final long chatId = cursor.getLong(0);
            Set<r_2.b_2> visitors = map.get(chatId);
            // A key seen for the first time gets a fresh HashSet that is put into the map before
            // the row's entry is added.
            if(visitors == null) {
                visitors = new HashSet<>();
                map.put(chatId, visitors);
            }

            visitors.add(new r_2.b_2(cursor.getString(1), cursor.getString(2)));
        }

        return null;
    }

    /**
     * The target must be the MainActivity. The selected item is mapped to a pager position, the
     * page switches without smooth scrolling, and the back-pressed callback is enabled only away
     * from the first page, e.g. position 2 enables it and position 0 disables it.
     */
    @Override public void b(MenuItem menuItem) {
        final int zeroPosition = MainActivity.ZERO_POSITION;
        Intrinsics.checkNotNullParameter((MainActivity) target, "this$0");
        Intrinsics.checkNotNullParameter(menuItem, "it");
        int position = MainActivity.getPositionForMenuItem(menuItem);
        ((MainActivity) target).getBinding().pager.b(position, false);
        ((MainActivity) target).backPressedCallback.b(position != 0);
    }

    /**
     * kind 4 handles a ChatsFragment result, 8 a PhotoPickerBottomSheet result, and every other
     * value falls through to PickPictureTypeFragment. In each branch only a result code of -1
     * (Activity.RESULT_OK) triggers work; any other code is ignored.
     */
    @Override public void onActivityResult(Object obj) {
        switch(kind) {
            case 4: {
                final ChatsFragment thisArg = (ChatsFragment) target;
                final ActivityResult activityResult = (ActivityResult) obj;
                final ChatsFragment.Companion companion = ChatsFragment.Companion2;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                // On success every blockable view is hidden with visibility 8 (View.GONE), and any
                // pending scroll runnable is then removed from the content view.
                if(activityResult.d == -1) {
                    List<View> viewList = (List<View>) thisArg.blockableViews.getValue();
                    int size = viewList.size();
                    // The bound from d.a_2.s is inclusive, and comparing against the size captured
                    // before the loop makes a list that changes during iteration fail fast with
                    // ConcurrentModificationException.
                    for (int i = 0, s = d.a_2.s(viewList); i <= s; i++) {
                        if (viewList.size() != size) {
                            throw new ConcurrentModificationException();
                        }
                        (viewList.get(i)).setVisibility(8);
                    }
                    if(thisArg.scrollRunnable != null) {
                        thisArg.getBinding4().contentView.removeCallbacks(thisArg.scrollRunnable);
                    }
                }
                break;
            }
            case 8: {
                final PhotoPickerBottomSheet thisArg = (PhotoPickerBottomSheet) target;
                final ActivityResult activityResult = (ActivityResult) obj;
                final dd.h_2<Object>[] properties = PhotoPickerBottomSheet.delegatedProperties;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                Timber.d("PhotoPicker activityResultLauncher: " + activityResult, new Object[0]);
                if (activityResult.d == -1) {
                    ProfileImageViewModel profileImageViewModel = (ProfileImageViewModel) thisArg.viewModel.getValue();
                    // A successful result must carry an intent with a data Uri; without either,
                    // the null checks throw before imagePicked is reached.
                    Intent intent = activityResult.e;
                    Intrinsics.checkNotNull(intent);
                    Uri data = intent.getData();
                    Intrinsics.checkNotNull(data);
                    profileImageViewModel.imagePicked(data);
                }
                break;
            }
            default: {
                final PickPictureTypeFragment thisArg = (PickPictureTypeFragment) target;
                final ActivityResult activityResult = (ActivityResult) obj;
                final dd.h_2<Object>[] properties = PickPictureTypeFragment.delegatedProperties;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                if (activityResult.d == -1) {
                    Activity activity = thisArg.getActivity();
                    Intrinsics.checkNotNull(activity);
                    // Forwards the result intent unchanged to the hosting activity with RESULT_OK
                    // and then finishes it, so that activity's own caller receives the picked
                    // data.
                    activity.setResult(-1, activityResult.e);
                    Activity activity2 = thisArg.getActivity();
                    Intrinsics.checkNotNull(activity2);
                    activity2.finish();
                }
                break;
            }
        }
    }

    /**
     * Supplies tab labels for the visitors container: position 0 gets the visitors string,
     * position 1 the winked-you string, and any other position a null label.
     */
    @Override public void g(TabLayout.f_2 tab, int position) {
        final VisitorsContainerFragment thisArg =  (VisitorsContainerFragment) target;
        final dd.h_2<Object>[] properties = VisitorsContainerFragment.properties;
        Intrinsics.checkNotNullParameter(thisArg, "this$0");
        tab.b(position != 0 ? position != 1 ? null :
                thisArg.getString(R.string.winked_you_screen) : thisArg.getString(R.string.nav_visitors));
    }

    /**
     * Runs inside a Realm transaction: kind 5 copies the view holder's lastPosition into its
     * dejavu's chat id, 7 deletes the holder's item, 10 upserts the target dejavu, and any other
     * value clears a visitor's revealed flag.
     */
    @Override public void execute(Realm realm) {
        switch(kind) {
            case 5: {
                DejavuAdapter.ViewHolderDejavu viewHolderDejavu = (DejavuAdapter.ViewHolderDejavu) target;
                final ModelHyperItemBase base = viewHolderDejavu.base;
                // The holder must have a bound item with a dejavu; otherwise the null checks throw
                // before anything is written.
                Intrinsics.checkNotNull(base);
                final ModelHyperDejavu dejavu = base.getDejavu();
                Intrinsics.checkNotNull(dejavu);
                dejavu.setChat_id(viewHolderDejavu.lastPosition);
                break;
            }
            case 7: {
                final NotesAdapter.ZenreNixHolder thisArg = (NotesAdapter.ZenreNixHolder) target;
                final int none = NotesAdapter.ZenreNixHolder.NONE;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                RealmObject.deleteFromRealm(thisArg.getItem());
                break;
            }
            case 10: {
                ModelHyperDejavu modelHyperDejavu = (ModelHyperDejavu) target;
                final dd.h_2<Object>[] properties = OtherProfileFragment.delegatedProperties;
                // A null target is skipped so the transaction still completes; copyToRealmOrUpdate
                // inserts the object or overwrites the row with the same primary key.
                if(modelHyperDejavu != null) {
                    realm.copyToRealmOrUpdate(modelHyperDejavu);
                }
                break;
            }
            default: {
                final VisitorsViewModel thisArg = (VisitorsViewModel) target;
                Intrinsics.checkNotNullParameter(thisArg, "this$0");
                Intrinsics.checkNotNullExpressionValue(realm, "realm");
                // The visitor is found by the view model's userId; if no row matches, the null
                // check throws and the flag is not changed.
                RealmQuery<ModelRealmVisitor> query = realm.where(ModelRealmVisitor.class);
                query.equalTo("user_id", thisArg.userId);
                RealmModel modelRealmVisitor = query.findFirst();
                Intrinsics.checkNotNull(modelRealmVisitor);
                ((ModelRealmVisitor) modelRealmVisitor).setRevealed(false);
                break;
            }
        }
    }

    /**
     * Turns the Bundle result of a Task into a token string or an IOException. A null bundle means
     * SERVICE_NOT_AVAILABLE. Keys are tried in the order registration_id, unregistered, error, so
     * a bundle holding both registration_id and error still succeeds.
     */
    @Override public Object then(Task task) throws Exception {
        // An IOException carried by a failed task is rethrown as is.
        Bundle bundle = (Bundle) task.getResult(IOException.class);
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String string = bundle.getString("registration_id");
        if (string == null) {
            string = bundle.getString("unregistered");
            if (string == null) {
                String string2 = bundle.getString("error");
                // An error value of RST maps to INSTANCE_ID_RESET and any other error text becomes
                // the exception message; a bundle with none of the three keys is logged with a
                // stack trace and reported as SERVICE_NOT_AVAILABLE.
                if ("RST".equals(string2)) {
                    throw new IOException("INSTANCE_ID_RESET");
                } else if (string2 != null) {
                    throw new IOException(string2);
                } else {
                    Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
        }
        return string;
    }

    /**
     * Ignores kind and passes the target, which must be an AnalyticsDeferredProxy, together with
     * the payload to the static AnalyticsDeferredProxy.a.
     */
    @Override public void e(w7.b_2 payload) {
        AnalyticsDeferredProxy.a((AnalyticsDeferredProxy) target, payload);
    }

}
