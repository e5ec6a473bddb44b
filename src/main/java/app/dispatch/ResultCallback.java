/*
 * Bundles callbacks for several APIs into one object, whose owner is cast to the type each handler
 * expects. Only e and execute read kind, to choose among three uses each; the other methods assume
 * a fixed owner type. onActivityResult shows a cropped picture, saves its path and starts an
 * upload. e reacts to an observed count, a changed visitor, or a view lifecycle owner. execute
 * deletes a note item, removes a profile's feed entry, or marks a visitor revealed. onFailure
 * records a failed phone-login code, while registerBreadcrumbHandler and then forward to
 * Crashlytics and task helpers.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import androidx.activity.result.ActivityResult;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.yalantis.ucrop.UCrop;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.login.AddPictureActivity;
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity;
import de.tallator.bibflirt.ui.main.MainActivity;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate;
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate$1$onCreate$1$1;

import app.dispatch.s_2;
import app.analytics.AnalyticsDispatcher;
import app.login.UploadPictureCoroutine;
import app.zenrenix.NoteAdapter;
import app.visitors.VisitorsAdapter;
import app.visitors.VisitorsFragment;
import app.visitors.VisitorsViewModel;
import pusher.AppConfig;
import queries.RealmQueryFactory;
import timber.log.Timber;
import toast.ToastHelper;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

import fc.i_2;
import jc.m0_2;
import mb.e_2;

/**
 * Shared callback; {@code kind} selects which of the bundled handlers runs.
 */
public final class ResultCallback implements s_2.d_2, BreadcrumbSource, Continuation, androidx.activity.result.ActivityResultCallback, OnFailureListener, androidx.lifecycle.w_2, Realm.Transaction {
    /**
     * e handles 5, 8 and a default case. execute handles 6, 7 and a default case. Any other value
     * falls into that method's default.
     */
    public final int kind;
    public final Object owner;

    /**
     * Only the receiver is captured, and the observed or transaction value arrives as the method
     * argument.
     */
    public ResultCallback(Object owner, int type) {
        this.kind = type;
        this.owner = owner;
    }
    @Override
    public void onActivityResult(Object value) {
        // Ignores kind, so the owner must be an AddPictureActivity.
        AddPictureActivity this$0 = (AddPictureActivity) this.owner;
        ActivityResult it = (ActivityResult) value;
        int pictureFlag = AddPictureActivity.initFlag;
        k8.a_2.g(this$0, "this$0");
        // -1 is Activity.RESULT_OK. Cancelled or failed crops are ignored, as is a result without
        // a UCrop output.
        if (it.f == -1) {
            Intent intent = it.g;
            k8.a_2.d(intent);
            Uri output = UCrop.getOutput(intent);
            if (output != null) {
                // The tint is removed so the cropped photo shows in its own colors once the new
                // URI is set.
                this$0.getBinding().imageView.setImageTintList(null);
                this$0.getBinding().imageView.e(0, 0, 0, 0);
                this$0.getBinding().imageView.invalidate();
                this$0.getBinding().imageView.setImageURI(output);
                AppConfig appConfig = AppConfig.INSTANCE;
                SharedPreferences prefs = AppConfig.getPrefs();
                SharedPreferences.Editor editor = prefs.edit();
                k8.a_2.e(editor, "editor");
                // The local path is stored under user_Picture before the upload starts. apply
                // writes in the background, so the save does not block this callback.
                editor.putString("user_Picture", output.getPath());
                editor.apply();
                // The upload runs in an UploadPictureCoroutine that holds the activity and the
                // output URI, started through b2.a_2.C.
                b2.a_2.C(d.f_2.q(this$0), k9.c_2.b.plus(m0_2.d), 0, new UploadPictureCoroutine(this$0, output, null), 2, null);
            }
        }
    }
    @Override
    public void e(Object value) {
        switch (this.kind) {
            case 5:
                // Kind 5 forwards the new count to MainActivity.
                MainActivity.onCountChanged((MainActivity) this.owner, (Integer) value);
                return;
            case 8:
                VisitorsFragment this$0 = (VisitorsFragment) this.owner;
                ModelRealmVisitor airVisitor = (ModelRealmVisitor) value;
                i_2<Object>[] fragmentProperties = VisitorsFragment.bindingProperties;
                k8.a_2.g(this$0, "this$0");
                VisitorsAdapter visitorsAdapter = this$0.visitorsAdapter;
                // An adapter that is not yet set ends in an exception instead of a silent return.
                if (visitorsAdapter == null) {
                    k8.a_2.r("visitorsAdapter");
                    throw null;
                }
                k8.a_2.e(airVisitor, "visitor");
                List<ModelRealmVisitor> list = visitorsAdapter.visitors;
                int size = list.size();
                int lastIndex = d.f_2.p(list);
                if (lastIndex < 0) {
                    return;
                }
                int index = 0;
                while (true) {
                    int nextIndex = index + 1;
                    if (list.size() != size) {
                        throw new ConcurrentModificationException();
                    }
                    // Every entry with the same user_id is replaced in place by the new visitor,
                    // and its position is passed to h. Removing and then adding at the same index
                    // keeps the size, so the size check does not fire.
                    if (list.get(index).getUser_id() == airVisitor.getUser_id()) {
                        visitorsAdapter.visitors.remove(index);
                        visitorsAdapter.visitors.add(index, airVisitor);
                        visitorsAdapter.h(index);
                    }
                    if (index == lastIndex) {
                        return;
                    }
                    index = nextIndex;
                }
            default:
                FragmentViewBindingDelegate delegate = (FragmentViewBindingDelegate) this.owner;
                androidx.lifecycle.p_2 viewLifecycleOwner = (androidx.lifecycle.p_2) value;
                k8.a_2.g(delegate, "this$0");
                // In the default kind, a FragmentViewBindingDelegate observer is attached to the
                // view lifecycle of the emitted owner.
                viewLifecycleOwner.getLifecycle().a(new FragmentViewBindingDelegate$1$onCreate$1$1(delegate));
                return;
        }
    }
    @Override // io.realm.Realm.Transaction
    public void execute(Realm it) {
        switch (this.kind) {
            case 6:
                NoteAdapter.NoteViewHolder this$0 = (NoteAdapter.NoteViewHolder) this.owner;
                int holderFlag = NoteAdapter.NoteViewHolder.initFlag;
                k8.a_2.g(this$0, "this$0");
                // Kind 6 deletes the holder's item, which deleteFromRealm allows only inside the
                // surrounding write transaction.
                RealmObject.deleteFromRealm(this$0.getItem());
                return;
            case 7:
                OtherProfileFragment profileFragment = (OtherProfileFragment) this.owner;
                i_2<Object>[] profileProperties = OtherProfileFragment.delegatedProperties;
                k8.a_2.g(profileFragment, "this$0");
                Realm realm = profileFragment.realm;
                if (realm == null) {
                    k8.a_2.r("realm");
                    throw null;
                }
                // Kind 7 finds the first feed item whose dejavu belongs to the fragment's userId.
                RealmQuery query = RealmQueryFactory.create(realm, realm, ModelHyperItemBase.class);
                ModelHyperItemBase base = (ModelHyperItemBase) AppUtils.queryEqualsAndFirst(profileFragment.userId, query, "dejavu.user_id");
                if (base != null) {
                    if (base.getDejavu() != null) {
                        Object[] formatArgs = new Object[1];
                        ModelHyperDejavu dejavu = base.getDejavu();
                        k8.a_2.d(dejavu);
                        // The first name is read before the dejavu is deleted, since a deleted
                        // Realm object can no longer be read.
                        formatArgs[0] = dejavu.getFirstname();
                        Context context = profileFragment.getContext();
                        k8.a_2.d(context);
                        Resources resources = context.getResources();
                        Object[] args = Arrays.copyOf(formatArgs, formatArgs.length);
                        String text = resources.getString(R.string.stream_remove_user_success, args);
                        k8.a_2.e(text, "resources.getString(id, *formatArgs)");
                        ToastHelper.makeText(text, 0).show();
                        ModelHyperDejavu dejavuToDelete = base.getDejavu();
                        k8.a_2.d(dejavuToDelete);
                        RealmObject.deleteFromRealm(dejavuToDelete);
                    }
                    // The item row is deleted whether or not it had a dejavu. When no item
                    // matches, nothing happens.
                    RealmObject.deleteFromRealm(base);
                    return;
                }
                return;
            default:
                ModelRealmVisitor airVisitor = (ModelRealmVisitor) this.owner;
                i_2<Object>[] viewModelProperties = VisitorsViewModel.properties;
                // In the default kind, the visitor is marked revealed and no longer new, then
                // passed to the realm's I.
                airVisitor.setRevealed(true);
                airVisitor.setNew(false);
                it.I(airVisitor);
                return;
        }
    }
    @Override
    public void onFailure(Exception e) {
        PhoneLoginActivity this$0 = (PhoneLoginActivity) this.owner;
        int loginFlag = PhoneLoginActivity.initFlag;
        k8.a_2.g(this$0, "this$0");
        k8.a_2.g(e, "e");
        // Records a code_wrong analytics event with the exception message, which may be null, then
        // logs the exception.
        AnalyticsDispatcher analyticsDispatcher = AnalyticsDispatcher.INSTANCE;
        e_2[] params = new e_2[1];
        String message = e.getMessage();
        params[0] = new e_2<>("message", message);
        analyticsDispatcher.logEventWithParams(this$0, "code_wrong", params);
        Object[] logArgs = new Object[0];
        Timber.e(e, null, Arrays.copyOf(logArgs, logArgs.length));
    }
    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        // Forwarded to the deferred proxy held as owner.
        AnalyticsDeferredProxy.c((AnalyticsDeferredProxy) this.owner, breadcrumbHandler);
    }
    @Override
    public Object then(Task task) {
        // Hands the completion source and the finished task to Utils.b and returns its result.
        return Utils.b((TaskCompletionSource) this.owner, task);
    }
}
