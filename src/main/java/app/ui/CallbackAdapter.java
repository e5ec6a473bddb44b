/*
 * Wraps one owner object so it can be handed to several callback interfaces, each method casting
 * owner to the type that interface needs. Only onActivityResult reads mode: 5 re-clicks a chats
 * button, 6 shows and uploads a cropped picture, and any other value handles a photo picker URI.
 * The remaining methods ignore mode and forward to their owner: a Realm transaction marks a
 * visitor, execute delegates to a StoreOperation, logEvent and then forward to static helpers, and
 * b switches a pager page. An owner of the wrong type for the method called throws
 * ClassCastException.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.yalantis.ucrop.UCrop;

import kotlin.reflect.KProperty;

import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.chat.ChatsFragment;
import de.tallator.bibflirt.ui.login.AddPictureActivity;
import de.tallator.bibflirt.ui.main.MainActivity;

import api.Subscription;

import app.async.ExceptionHandlers;
import app.facebookpicture.PhotoPickerBottomSheet;
import app.facebookpicture.ProfileImageViewModel;
import app.login.coroutines.UploadPictureCoroutine;
import pager.PageUpdate;

import logging.AppLog;

import io.realm.Realm;

import listeners.ResultListener;

import store.StoreOperation;

import sync.Guard;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwnerKt;
import de.tallator.bibflirt.utils.CoroutineLaunch;

/**
 * Adapts one owner object to several callback interfaces; {@code mode} picks the result handling.
 */
public final class CallbackAdapter implements Guard.Section, ResultListener, AnalyticsEventLogger, Continuation,
        androidx.activity.result.ActivityResultCallback,
        BottomNavigationView.b_2,
        Realm.Transaction {

    public final int mode;
    public final Object owner;

    public CallbackAdapter(Object fragment, int id) {
        this.mode = id;
        this.owner = fragment;
    }

    @Override
    public void execute(Realm realm) {
        ModelRealmVisitor modelRealmVisitor = (ModelRealmVisitor) owner;
        // The flags are set before copyToRealmOrUpdate so the stored copy carries them; Realm runs
        // execute inside a transaction, which that call requires, and the call inserts or replaces
        // by primary key.
        modelRealmVisitor.setRevealed(true);
        modelRealmVisitor.setNew(false);
        realm.copyToRealmOrUpdate(modelRealmVisitor);
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (mode) {
            case 5: {
                final ChatsFragment chatsFragment = (ChatsFragment) owner;
                ActivityResult activityResult = (ActivityResult) obj;
                ChatsFragment.Companion companion = ChatsFragment.Companion;
                Intrinsics.checkNotNullParameter(chatsFragment, "this$0");
                // -1 is Activity.RESULT_OK, so a cancelled result does nothing.
                if(activityResult.getResultCode() == -1)
                    chatsFragment.getBinding4().actionButton.performClick();

                return;
            }
            case 6: {
                final AddPictureActivity addPictureActivity = (AddPictureActivity) owner;
                ActivityResult activityResult = (ActivityResult) obj;
                int initialState = AddPictureActivity.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(addPictureActivity, "this$0");
                if(activityResult.getResultCode() == -1)
                {
                    Intent intent = activityResult.getData();
                    // A RESULT_OK without data fails here with an exception rather than passing
                    // null to UCrop.
                    Intrinsics.checkNotNull(intent);

                    Uri uri = UCrop.getOutput(intent);
                    // A null output URI means no cropped image came back, and the view and
                    // preferences are left unchanged.
                    if(uri != null)
                    {
                        // The tint is cleared and the view reset and invalidated before the new
                        // image is set, so the placeholder styling does not stay over the picture.
                        androidx.core.widget.ImageViewCompat.setImageTintList(addPictureActivity.getBinding().pictureView, null);

                        addPictureActivity.getBinding().pictureView.reset();

                        addPictureActivity.getBinding().pictureView.invalidate();
                        addPictureActivity.getBinding().pictureView.setImageURI(uri);

                        SharedPreferences.Editor obtain = Subscription.getUserPrefs().edit();
                        Intrinsics.checkNotNullExpressionValue(obtain, "editor");
                        // The local file path is saved under "user_Picture", and apply() writes it
                        // to disk asynchronously.
                        obtain.putString("user_Picture", uri.getPath());
                        obtain.apply();

                        // The upload runs in the activity's lifecycle scope on the IO dispatcher,
                        // so it stops when the activity is destroyed and keeps disk and network
                        // work off the main thread.
                        CoroutineLaunch.launchWithDefaults(
                                LifecycleOwnerKt.getLifecycleScope(addPictureActivity),
                                ExceptionHandlers.ignoringHandler.plus(kotlinx.coroutines.Dispatchers.getIO()), 0,
                                new UploadPictureCoroutine(addPictureActivity, uri, null),
                                2
                        );

                    }
                }

                return;
            }
            default: {
                final PhotoPickerBottomSheet sheet = (PhotoPickerBottomSheet) owner;
                final Uri uri2 = (Uri) obj;
                KProperty<Object>[] delegatedProps = PhotoPickerBottomSheet.delegatedProperties;
                Intrinsics.checkNotNullParameter(sheet, "this$0");

                // A null URI means the picker closed with nothing chosen, so that case is only
                // logged.
                if(uri2 != null) {
                    AppLog.logger.log(("PhotoPicker Selected URI: " + uri2), new Object[0]);

                    ProfileImageViewModel profileImageViewModel = (ProfileImageViewModel) sheet.viewModel.getValue();
                    profileImageViewModel.imagePicked(uri2);

                } else {
                    AppLog.logger.log("PhotoPicker No media selected", new Object[0]);
                }
            }
        }
    }

    @Override
    public Object execute() {
        return ((StoreOperation) owner).perform();
    }

    @Override // com.google.firebase.crashlytics.AnalyticsEventLogger
    public final void logEvent(String str, Bundle bundle) {
        AnalyticsDeferredProxy.b((AnalyticsDeferredProxy) owner, str, bundle);
    }

    @Override
    public void b(MenuItem item) {
        MainActivity mainActivity = (MainActivity)owner;
        int i = MainActivity.ZERO_POSITION;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(item, "it");
        final int forMenu = MainActivity.getPositionForMenuItem(item);
        ViewPager2 viewPager = mainActivity.getBinding().viewPager;
        // Passing false for smoothScroll jumps straight to the page; the posted PageUpdate then
        // runs later on the view's message queue, after this callback returns.
        viewPager.setCurrentItem(forMenu, false);
        viewPager.post(new PageUpdate(viewPager, forMenu));
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // Ignores mode and passes the owner, cast to a TaskCompletionSource, along with the
        // finished task to Utils.a.
        return Utils.a((TaskCompletionSource) this.owner, task);
    }
}
