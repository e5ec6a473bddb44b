/*
 * Bundles callbacks for several unrelated call sites into one object that holds a target and a
 * kind, and each interface method casts target to the type its own call site supplies. Only
 * execute(Realm) reads kind: 7 marks a note as voted, 9 saves a given dejavu, and any other value
 * saves the dejavu built from an OtherProfileFragment's profile. The other methods ignore kind, so
 * whoever builds the adapter must pair each target with the method that will be invoked on it. A
 * mismatch surfaces as a ClassCastException only when the callback fires.
 */
package app.scheduling;

import app.analytics.AnalyticsDispatcher;
import app.bus.MessageBus;
import app.chatmenu.DeleteChatListener;
import app.common.Bundles;
import app.common.ReferralError;
import app.confirm.ConfirmDialog;
import app.deferred.Deferred;
import app.deferred.Provider;
import app.dialogs.DialogManager;
import app.dispatch.EventStore;
import app.dispatch.StoreOperation;
import logging.Logger;
import app.loginevents.LoginFailedEvent;
import app.metrics.DroppedEvent;
import app.notices.Notices;
import app.referral.ReferralClient;
import app.sync.Guard;
import app.toasts.Toasts;

import android.app.Activity;
import android.database.Cursor;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.r0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.common.Utils;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelProfileKt;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.ui.BranchActivity;
import de.tallator.bibflirt.ui.chat.ChatActivity;
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser;
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import app.zenrenix.NoteAdapter;

import io.realm.Realm;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import photopicker.PhotoPickerFragment;

/**
 * Callback shared by several call sites; {@code kind} selects the behaviour
 * where one interface method serves more than one of them.
 */
public final class CallbackAdapter implements Guard.Block, EventStore.Function, Deferred.Handler, Continuation,
        ReferralClient.InitListener, r0_2.a_2, OnFailureListener, Realm.Transaction, ActivityResultCallback {
    /**
     * Read only by execute(Realm), where 7 and 9 pick their own branches and every other value
     * falls to the profile branch.
     */
    public final int kind;
    /**
     * Cast without a check in every method, so its runtime type must match the call site that
     * invokes the callback.
     */
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object apply(Object obj) {
        EventStore owner = (EventStore) target;
        // Rows are read from the cursor's current position onward, so a cursor already past its
        // last row records nothing and the method still returns null.
        Cursor cursor = (Cursor) obj;
        while (cursor.moveToNext()) {
            // The query must select the int in column 0 and the string in column 1, in that order;
            // each row becomes one dropped event with reason MESSAGE_TOO_OLD.
            int i = cursor.getInt(0);
            String string = cursor.getString(1);
            owner.recordDroppedEvent(i, DroppedEvent.Reason.MESSAGE_TOO_OLD, string);
        }
        return null;
    }

    @Override
    public void onActivityResult(Object obj) {
        Fragment fragment = (PhotoPickerFragment) target;
        ActivityResult result = (ActivityResult) obj;
        // -1 is Activity.RESULT_OK; any other code, including a cancel, leaves the host activity
        // open with no result set.
        if (result.getResultCode() == -1) {
            Activity activity = fragment.getActivity();
            // Throws if the fragment is no longer attached, since getActivity then returns null.
            Intrinsics.checkNotNull(activity);
            // The picker's data Intent is set as the host activity's own result before finish, so
            // whoever started the host receives the picked data.
            activity.setResult(-1, result.getData());
            Activity activity2 = fragment.getActivity();
            Intrinsics.checkNotNull(activity2);
            activity2.finish();
        }
    }

    public void onReferralInit(JSONObject data, ReferralError error) {
        BranchActivity branchActivity = (BranchActivity) target;
        Logger.tree.debug("referralInitListener " + error + " " + data, new Object[0]);
        // data is passed on whether or not error is null; the error is only logged.
        branchActivity.handleReferralParams(data);
    }

    @Override
    public void execute(Realm realm) {
        switch (this.kind) {
            case 7:
                NoteAdapter.NoteViewHolder holder = (NoteAdapter.NoteViewHolder) target;
                // Kind 7 sets voted to 1 and raises the like count by one inside the transaction,
                // e.g. 4 becomes 5; CallbackRouter kind 9 does the reverse.
                holder.getNote().setVoted(1);
                ModelHyperZenreNix note = holder.getNote();
                note.setLike_count(note.getLike_count() + 1);
                return;
            default:
                OtherProfileFragment otherProfileFragment = (OtherProfileFragment) target;
                // A null conversion result means nothing is saved and the transaction ends without
                // writes.
                ModelHyperDejavu hyperDejavu = ModelProfileKt.toHyperDejavu(otherProfileFragment.getProfile());
                if (hyperDejavu != null) {
                    Realm fragmentRealm = otherProfileFragment.realm;
                    if (fragmentRealm != null) {
                        // Writes through the fragment's realm field and keeps the managed copy
                        // that copyToRealmOrUpdate returns, so later changes to dejavu, such as
                        // the pager position in CallbackRouter kind 13, act on the stored object.
                        otherProfileFragment.dejavu = fragmentRealm.copyToRealmOrUpdate(hyperDejavu);
                        return;
                    } else {
                        // Reached when the fragment's realm property was never set; the helper
                        // throws, so the following throw is never executed.
                        Intrinsics.throwUninitializedPropertyAccessException("realm");
                        throw null;
                    }
                } else {
                    return;
                }
            // Although placed after default, this case still matches kind 9 exactly, and a null
            // target skips the write.
            case 9:
                ModelHyperDejavu modelHyperDejavu = (ModelHyperDejavu) target;
                if (modelHyperDejavu != null) {
                    realm.copyToRealmOrUpdate(modelHyperDejavu);
                    return;
                }
                return;
        }
    }

    @Override
    public void onFailure(Exception e) {
        PhoneLoginActivity phoneLoginActivity = (PhoneLoginActivity) target;
        // The analytics event with the failure message is logged before branching, so every
        // failure is counted.
        AnalyticsDispatcher.INSTANCE.logEventWithParams(phoneLoginActivity, "code_wrong", new Pair<>("message", e.getMessage()));
        Logger.tree.error(e, "signInWithCredential:failure", new Object[0]);
        // A rejected code shows the localized wrong-code notice; other errors show the exception's
        // localized message as a toast, or fixed fallback text when that message is null.
        if (e instanceof FirebaseAuthInvalidCredentialsException) {
            Notices.showText(R.string.phone_login_enter_code_wrong, "resources.getText(id)", 1);
        } else {
            String localizedMessage = e.getLocalizedMessage();
            if (localizedMessage == null) {
                localizedMessage = "Unknown error 1003 :(";
            }
            Toasts.make(localizedMessage, 1).show();
        }
        // Posted after the message in every branch, so subscribers learn of the failure regardless
        // of its cause.
        MessageBus.getDefault().post(LoginFailedEvent.INSTANCE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        String userName;
        ChatActivity chatActivity = (ChatActivity) target;
        if (menuItem.getItemId() == R.id.menu_item_report) {
            ModelGetChat modelGetChat = chatActivity.chat;
            // Report and show-profile both need the chat and its user to be non-null; checkNotNull
            // throws otherwise.
            Intrinsics.checkNotNull(modelGetChat);
            ModelUserBasics user = modelGetChat.getUser();
            Intrinsics.checkNotNull(user);
            int id = user.getId();
            // The real name goes into the dialog only when canShowName allows it; otherwise the
            // generic user string is used.
            if (chatActivity.canShowName()) {
                userName = ChatNames.displayName(chatActivity.chat);
            } else {
                userName = chatActivity.getResources().getString(R.string.user);
            }
            DialogFragmentReportUser.Listener listener = chatActivity.reportListener;
            DialogFragmentReportUser dialogFragmentReportUser = new DialogFragmentReportUser();
            // The report dialog reads user_id, user_name and the listener from its arguments
            // bundle, so the listener travels with the dialog rather than being set on it.
            dialogFragmentReportUser.setArguments(Bundles.bundleOf(new Pair<>("user_id", Integer.valueOf(id)), new Pair<>("user_name", userName), new Pair<>("listener", listener)));
            dialogFragmentReportUser.show(chatActivity.getSupportFragmentManager(), DialogFragmentReportUser.class.getName());
        } else if (menuItem.getItemId() == R.id.menu_show_profile) {
            ModelGetChat modelGetChat2 = chatActivity.chat;
            Intrinsics.checkNotNull(modelGetChat2);
            ModelUserBasics user2 = modelGetChat2.getUser();
            Intrinsics.checkNotNull(user2);
            int id2 = user2.getId();
            chatActivity.showProfile(id2);
        } else if (menuItem.getItemId() == R.id.menu_chats_block) {
            chatActivity.blockUser(false);
        } else if (menuItem.getItemId() == R.id.menu_chats_delete) {
            // The delete confirmation uses warning colours and icon, and DeleteChatListener is
            // attached as the negative action, so the deletion runs from that button.
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(chatActivity);
            builder.messageRes = R.string.misc_question_conversation_delete;
            builder.iconRes = R.drawable.ic_warning_32dp;
            builder.iconColorRes = R.color.warning_red;
            builder.highlightAction = true;
            builder.actionColorRes = R.color.warning_red;
            builder.actionTextRes = R.string.activity_conversation_menu_deleteconversation;
            builder.setNegativeAction(new DeleteChatListener(chatActivity));
            ConfirmDialog dialog = builder.build();
            FragmentManager supportFragmentManager = builder.context.getSupportFragmentManager();
            DialogManager.show(builder.context, dialog, supportFragmentManager);
        } else {
            // Any other item goes to the activity's normal options handling, and true is returned
            // in every case, so the click counts as handled.
            chatActivity.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void handle(Provider provider) {
        // Forwards the provider together with the proxy target to the proxy's static helper.
        CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) target, provider);
    }

    @Override
    public Object run() {
        // Runs the stored operation and hands its result back to the Guard.
        return ((StoreOperation) target).execute();
    }

    @Override
    public Object then(Task task) {
        // Returns whatever the Utils helper produces from the completion source target and the
        // finished task.
        return Utils.a((TaskCompletionSource) target, task);
    }
}
