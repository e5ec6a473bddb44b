/*
 * Bundles several unrelated callbacks into one class that implements every needed listener
 * interface. The constructor stores a target object and an integer kind. Each callback casts
 * target to the type that its kind implies and runs that action. Methods a and apply ignore kind.
 * onActivityResult, execute and onComplete each switch on kind and send any unlisted value to
 * their default branch. The caller must pair each kind with a target of the matching type, or the
 * cast throws ClassCastException when the callback fires.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;

import app.async.ExceptionHandlers;
import app.core.IntentExtras;
import app.event.ImageLoaders;
import app.facebookpicture.PhotoPickerBottomSheet;
import app.facebookpicture.PickPictureTypeFragment;
import app.facebookpicture.ProfileImageViewModel;
import app.main.background.OpenPermissionsTask;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import de.tallator.bibflirt.models.ModelCity;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;
import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;
import de.tallator.bibflirt.ui.compose.ComposeSocializeFragment;
import de.tallator.bibflirt.ui.main.ActivateGpsActivity;
import de.tallator.bibflirt.ui.main.DejavuFragment;
import de.tallator.bibflirt.ui.main.MainActivity;
import de.tallator.bibflirt.ui.main.NotesAdapter;

import io.realm.RealmQuery;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwnerKt;
import de.tallator.bibflirt.utils.CoroutineLaunch;
import timber.log.Timber;

/** Shared callback; {@code kind} selects which of the wrapped actions runs on {@code target}. */
public final class MultiListener implements j5.r_2.a_2, p0.k_2,
                                                io.realm.Realm.Transaction, androidx.activity.result.ActivityResultCallback,
                                                OnCompleteListener {

    /**
     * Branch values used are 0 in onComplete, 3, 4 and 7 in execute, and 5, 6 and 9 in
     * onActivityResult. The same value means different things in different methods.
     */
    public final int kind;
    public final Object target;

    /**
     * Takes the target first and the kind second, which is the reverse of the field order.
     */
    public MultiListener(Object target, int id) {
        super();
        this.kind = id;
        this.target = target;
    }

    /**
     * Always treats target as a BottomSheetDragHandleView, whatever kind holds, and returns that
     * handle's c() result.
     */
    @Override
    public boolean a(View view) {
        BottomSheetDragHandleView handle = (BottomSheetDragHandleView)this.target;
        int handleValue = BottomSheetDragHandleView.m;
        return handle.c();
    }

    /**
     * Runs with param as an open SQLiteDatabase and always returns null. The getClass call throws
     * NullPointerException for a null target before any SQL runs.
     */
    @Override
    public Object apply(Object param) {
        j5.r_2 store = (j5.r_2)this.target;
        SQLiteDatabase database = (SQLiteDatabase)param;

        z4.b_2 fld = j5.r_2.i;
        store.getClass();

        // Removes every row from log_event_dropped before the timestamp is written. Each compiled
        // statement executes immediately.
        database.compileStatement("DELETE FROM log_event_dropped").execute();
        // Writes the value of store.e.a() straight into the statement text, setting the column on
        // every row of global_log_event_state.
        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.e.a()).execute();
        return null;
    }

    @Override 
    public void onActivityResult(Object param) {
        switch(this.kind) {
            case 5: {
                ComposeSocializeFragment fragment = (ComposeSocializeFragment)this.target;
                ActivityResult result = (ActivityResult)param;
                int initialValue = ComposeSocializeFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // 0xFFFFFFFF is -1, the value of Activity.RESULT_OK. Any other result code leaves
                // the fragment unchanged.
                if(result.d == 0xFFFFFFFF) {
                    Intent intent = result.e;
                    Intrinsics.checkNotNull(intent);
                    // fragment.city is overwritten before any check. If the "city" extra is
                    // missing, the field becomes null and the check at the city step throws after
                    // the listener check has passed.
                    fragment.city = IntentExtras.getParcelable(intent, "city", ModelCity.class);
                    // The listener is checked before the city is used. An unset listener throws
                    // UninitializedPropertyAccessException and skips both the notification and
                    // showCityName.
                    ComposeBaseFragment.CityUpdatedListener listener = fragment.listener;
                    if(listener == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("listener");
                        throw null;
                    }

                    ModelCity city = fragment.city;
                    Intrinsics.checkNotNull(city);
                    listener.onCityChanged(city);
                    fragment.showCityName();
                }
                break;
            }
            case 6: {
                ActivateGpsActivity activity = (ActivateGpsActivity)this.target;
                Map permissions = (Map)param;
                int defaultValue = ActivateGpsActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Timber.d("requestPermissionLauncher", new Object[0]);
                // Takes the denial path if even one requested permission came back false.
                if(permissions.containsValue(Boolean.FALSE)) {
                    // A denial that arrives less than 200 ms after this activity last asked skips
                    // re-asking. It launches OpenPermissionsTask in the activity's lifecycle scope
                    // instead, with failures routed to reportingHandler.
                    if(System.currentTimeMillis() - activity.lastPermissionRequestTime < 200L) {
                        Timber.d("requestPermissionLauncher requestPermissionsStart < 200", new Object[0]);
                        CoroutineLaunch.launchWithDefaults(LifecycleOwnerKt.getLifecycleScope(activity), ExceptionHandlers.reportingHandler, 0, new OpenPermissionsTask(activity, null), 2);
                    }
                    else if(activity.permissionRequestCount < 2 && !(Boolean)activity.loginFlow.getValue()) {
                        ++activity.permissionRequestCount;
                        // The request time is stamped here so the 200 ms check above can measure
                        // the next answer against it.
                        activity.lastPermissionRequestTime = System.currentTimeMillis();
                        // Keeps only the denied entries, in the map's iteration order.
                        LinkedHashMap filtered = new LinkedHashMap();
                        for(Object entry_ : permissions.entrySet()) {
                            Map.Entry entry = (Map.Entry)entry_;
                            boolean notGranted = false;
                            if(!((Boolean)entry.getValue()).booleanValue()) {
                                notGranted = true;
                            }
                            if(notGranted) {
                                filtered.put(entry.getKey(), entry.getValue());
                            }
                        }

                        // For example, {A=true, B=false, C=false} becomes ["B", "C"], so only the
                        // denied permissions are asked for again.
                        String[] permissionsArray = (String[])filtered.keySet().toArray(new String[0]);
                        Timber.d(androidx.viewpager2.adapter.a_2.f("requestPermissions(", lc.i_2.j0(permissionsArray), ")"), new Object[0]);
                        activity.requestPermissions2(((String[])permissionsArray));
                    }
                    else {
                        // Once retries run out or a login flow is active, the activity still sets
                        // result -1 and moves on to GPS activation, just as when every permission
                        // is granted.
                        Timber.d("requestPermissionLauncher else", new Object[0]);
                        activity.setResult(0xFFFFFFFF);
                        activity.requestGpsActivation2(ActivateGpsActivity.createLocationRequest2());
                    }
                }
                else {
                    // Every permission was granted, so it goes straight to GPS activation.
                    activity.setResult(0xFFFFFFFF);
                    activity.requestGpsActivation2(ActivateGpsActivity.createLocationRequest2());
                }
                break;
            }
            case 9: {
                PhotoPickerBottomSheet fragment_ = (PhotoPickerBottomSheet)this.target;
                Boolean success = (Boolean)param;
                dd.h_2<Object>[] properties = PhotoPickerBottomSheet.delegatedProperties;
                Intrinsics.checkNotNullParameter(fragment_, "this$0");
                Intrinsics.checkNotNullExpressionValue(success, "successful");
                // On a failed capture nothing happens. On success the temporary file's Uri is
                // logged and handed to the view model, and a null Uri throws at the check.
                if(success.booleanValue()) {
                    Object[] args = new Object[0];
                    Uri photoUri = (Uri)fragment_.tmpFileUri.getValue();
                    Timber.d("PhotoPicker takePictureLauncher: " + photoUri, Arrays.copyOf(args, 0));
                    ProfileImageViewModel viewModel = (ProfileImageViewModel)fragment_.viewModel.getValue();
                    Uri outputFileUri = (Uri)fragment_.tmpFileUri.getValue();
                    Intrinsics.checkNotNullExpressionValue(outputFileUri, "outputFileUri");
                    viewModel.imagePicked(outputFileUri);
                }
                break;
            }
            default: {
                // Handles every kind other than 5, 6 and 9.
                PickPictureTypeFragment fragment = (PickPictureTypeFragment)this.target;
                Boolean success_ = (Boolean)param;
                dd.h_2<Object>[] properties = PickPictureTypeFragment.delegatedProperties;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(success_, "successful");
                // On success it returns the temporary Uri as the intent data with result -1 and
                // finishes the host activity. A detached fragment throws at either getActivity
                // check. On failure the activity stays open.
                if(success_.booleanValue()) {
                    Activity activity_ = fragment.getActivity();
                    Intrinsics.checkNotNull(activity_);
                    Intent intent_ = new Intent();
                    Uri pictureUri = (Uri)fragment.tmpUri.getValue();
                    intent_.setData(pictureUri);
                    kc.j_2 unit = kc.j_2.a;
                    activity_.setResult(0xFFFFFFFF, intent_);
                    Activity activity2 = fragment.getActivity();
                    Intrinsics.checkNotNull(activity2);
                    activity2.finish();
                }
                break;
            }
        }
    }

    @Override
    public void execute(io.realm.Realm realm) {
        // Realm calls execute inside a write transaction, so changes to managed objects here are
        // committed when it returns.
        switch(this.kind) {
            case 7: {
                DejavuFragment fragment = (DejavuFragment)this.target;
                String[] dejavuTypes = new String[] {"fb_native_ad_dejavu", "spotted_dejavu_ad"};
                // Kind 7 uses the fragment's own realm field, not the realm passed in. An unset
                // field throws UninitializedPropertyAccessException before anything is deleted.
                io.realm.Realm realm1 = fragment.realm;
                if(realm1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                    throw null;
                }

                // Deletes every ModelHyperItemBase whose type is one of the two listed values.
                RealmQuery query = realm1.where(ModelHyperItemBase.class);
                ImageLoaders.whereIn(query, "type", dejavuTypes);
                query.findAll().deleteAllFromRealm();
                break;
            }
            case 4: {
                ChatFragment fragment_ = (ChatFragment)this.target;
                // Kind 4 sets the flag on the fragment's chat object in place and does nothing
                // when that object is null.
                ModelGetChat realmChat = fragment_.realmChat;
                if(realmChat != null) {
                    realmChat.setIdentity_revealed(true);
                }
                break;
            }
            case 3: {
                // Kind 3 treats target itself as the chat. It sets the flag and then inserts it,
                // or replaces the stored row with the same primary key, through
                // copyToRealmOrUpdate.
                de.tallator.bibflirt.models.chat.ModelGetChat chat = (ModelGetChat)this.target;
                chat.setIdentity_revealed(true);
                realm.copyToRealmOrUpdate(chat);
                break;
            }
            default: {
                // Handles every kind other than 7, 4 and 3. It clears the vote to 0 and lowers the
                // like count by one, for example from 5 to 4, with no floor at zero.
                NotesAdapter.ZenreNixHolder holder = (NotesAdapter.ZenreNixHolder)this.target;
                int none = NotesAdapter.ZenreNixHolder.NONE;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                holder.getNote().setVoted(0);
                ModelHyperZenreNix hyperZenreNix = holder.getNote();
                hyperZenreNix.setLike_count(hyperZenreNix.getLike_count() - 1);
                break;
            }
        }
    }

    @Override 
    public void onComplete(Task task) {
        switch(this.kind) {
            case 0: {
                ((ScheduledFuture)this.target).cancel(false);
                break;
            }
            default: {
                MainActivity activity = (MainActivity)this.target;
                int positionZero = MainActivity.ZERO_POSITION;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(task, "task");
                try {
                    // getResult rethrows a failure of type ApiException so the catch below handles
                    // it. Other failure types are not caught here.
                    com.google.android.gms.location.LocationSettingsResponse locationResponse = (LocationSettingsResponse)((Task<?>)task).getResult(com.google.android.gms.common.api.ApiException.class);
                    if(locationResponse != null) {
                        com.google.android.gms.location.LocationSettingsStates locationSettingsStates;
                        locationSettingsStates = locationResponse.getLocationSettingsStates();
                        // Reports true only when the settings say location is usable. A response
                        // without usable location sends nothing at all.
                        if(locationSettingsStates != null && locationSettingsStates.isLocationUsable()) {
                            activity.sendGpsState(true);
                        }
                    }
                }
                catch(com.google.android.gms.common.api.ApiException exception) {
                    // Only status 6 and status 8502 get their own handling. Every other code falls
                    // through to the final false report.
                    int statusCode = exception.getStatusCode();
                    switch(statusCode) {
                        case 6: {
                            // Status 6 starts the resolution, and its outcome returns to the
                            // activity under request code 34824. Send or cast failures are
                            // ignored, and the line after the switch then runs.
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException)exception;
                                resolvable.startResolutionForResult(activity, 34824);
                                return;
                            }
                            catch(IntentSender.SendIntentException sendIntentException) {
                            }
                            catch(ClassCastException classCastException) {
                            }
                            break;
                        }
                        case 8502: {
                            Object[] args = new Object[0];
                            // Status 8502 logs, reports false and returns, so the common report
                            // below does not run a second time.
                            Timber.d("gps unavailable", Arrays.copyOf(args, 0));
                            activity.sendGpsState(false);
                            return;
                        }
                    }
                    // Runs after the switch for any ApiException not settled above, so such a
                    // failure reports false.
                    activity.sendGpsState(false);
                }
                // Reached after a success or after a caught failure that was reported; no branch
                // here returns a value.
                break;
            }
        }
    }
    
}
