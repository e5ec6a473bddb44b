/*
 * Implements many listener and task interfaces for different parts of the app, holding one target
 * object and a class id. Only a and execute branch on the class id. The other interface methods
 * cast the target to one fixed type, so an instance must be registered only for the interface that
 * matches its target. The work ranges from rescheduling event deliveries and Realm writes to chat
 * menu actions, activity results, referral data and error reports.
 */
package app.callbacks4;

import android.content.Intent;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelCity;
import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.ui.BranchActivity;
import de.tallator.bibflirt.ui.chat.ChatActivity;
import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment;
import de.tallator.bibflirt.ui.dialogs.ReportDialogs;
import de.tallator.bibflirt.ui.main.ZenreNixHolder;

import app.callbacks.SchedulerConfig;
import app.chat.DeleteChatConfirmation;
import app.core.IntentExtras;
import branch.BranchClient;
import errorreport.ErrorReport;
import events.EventSource;
import eventstore.StoreCleaner;
import instrument.InstrumentFiles;
import logging.Logger;
import referral.ReferralError;
import storage.SyncGuard;
import transport.DeliveryContext;

import io.realm.RealmResults;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MultiCallback implements com.facebook.internal.m_2.a_2, SyncGuard.Section, Continuation,
        io.realm.Realm.Transaction, BranchClient.ReferralInitListener, PopupMenu.OnMenuItemClickListener, androidx.activity.result.ActivityResultCallback,
        GraphRequest.d_2, EventSource.Listener {
   public final int $r8$classId;
   /**
    * Target whose expected type is decided by the interface method called and, for a and execute,
    * also by $r8$classId.
    */
   public final Object field;

   public MultiCallback(Object target, int classId) {
      this.$r8$classId = classId;
      this.field = target;
   }

   /**
    * Class id 1 runs the store cleanup and returns its result; any other id reschedules every
    * stored delivery context with 1 and returns null.
    */
   @Override
   public final Object a() {
      switch(this.$r8$classId) {
      case 1:
         return ((StoreCleaner)this.field).cleanUp();
      default: {
         SchedulerConfig config = (SchedulerConfig)this.field;
         // reschedules every known delivery context
         for (DeliveryContext context : config.eventStore.loadContexts()) {
            config.scheduler.schedule(context, 1);
         }
         return null;
      }
      }
   }

   @Override
   public final void onActivityResult(Object result) {
      ComposeBaseFragment fragment = (ComposeReconnectFragment)this.field;
      ActivityResult activityResult = (ActivityResult)result;
      // forces class initialization
      int clinit = ComposeReconnectFragment.$r8$clinit;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      // -1 is Activity.RESULT_OK; cancelled or other results do nothing.
      if (activityResult.getResultCode() == -1) {
         Intent data = activityResult.getData();
         Intrinsics.checkNotNull(data);
         // The city extra is assigned to fragment.city while the log message is built, so it is
         // already set when it is read for the listener below.
         String message = "onActivityResult " + String.valueOf(fragment.city = IntentExtras.getExtra(data, "city", ModelCity.class));
         Object[] args = new Object[0];
         Logger.tree.debug(message, Arrays.copyOf(args, 0));
         ComposeBaseFragment.Listener listener = fragment.listener;
         // An uninitialized listener throws rather than silently dropping the selection.
         if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
            throw null;
         }
         ModelCity city = fragment.city;
         Intrinsics.checkNotNull(city);
         listener.onCitySelected(city);
         fragment.onCityChanged();
      }

   }

   @Override
   public final void d(boolean enabled) {
      // For this interface the target is the error message text.
      String message = (String)this.field;
      // forces class initialization
      int clinit = FacebookException.d;
      // Nothing is written when disabled; an exception while building or writing the report is
      // swallowed.
      if (enabled) {
         try {
            ErrorReport report = new ErrorReport(message);
            // only complete reports are written
            if (report.errorMessage != null && report.timestamp != null) {
               InstrumentFiles.writeFile(report.fileName, report.toString());
            }
         } catch (Exception e) {
         }
      }

   }

   @Override
   public final void execute(io.realm.Realm realm) {
      // 5 stores a chat, 8 marks its last message seen and 10 undoes a like; every other id clears
      // the new flag on each visitor result. Each runs inside the Realm transaction passed in.
      switch(this.$r8$classId) {
      case 5:
         ModelGetChat.storeInRealm((ModelGetChat)this.field, realm);
         return;
      case 8: {
         ModelChat chat = (ModelChat)this.field;
         if (chat.getLast_message() != null) {
            ModelChatMessage lastMessage = chat.getLast_message();
            Intrinsics.checkNotNull(lastMessage);
            lastMessage.setSeen(true);
         }
         return;
      }
      case 10: {
         ZenreNixHolder holder = (ZenreNixHolder)this.field;
         // forces class initialization
         int clinit = ZenreNixHolder.$r8$clinit;
         Intrinsics.checkNotNullParameter(holder, "this$0");
         holder.getNote().setVoted(0);
         ModelHyperZenreNix note = holder.getNote();
         // Lowers the count by one with no lower bound; a count of 5 becomes 4.
         note.setLike_count(note.getLike_count() - 1);
         return;
      }
      default: {
         RealmResults results = (RealmResults)this.field;
         java.util.Iterator iterator = results.iterator();
         while (iterator.hasNext()) {
            ((ModelRealmVisitor)iterator.next()).setNew(false);
         }
         return;
      }
      }

   }

   /**
    * Logs the error and parameters, then passes the parameters to the activity even when error is
    * non-null.
    */
   public final void onReferralInit(JSONObject referringParams, ReferralError error) {
      BranchActivity activity = (BranchActivity)this.field;
      // forces class initialization
      int clinit = BranchActivity.$r8$clinit;
      Intrinsics.checkNotNullParameter(activity, "this$0");
      String message = "referralInitListener " + error + " " + referringParams;
      Object[] args = new Object[0];
      Logger.tree.debug(message, Arrays.copyOf(args, 0));
      activity.handleReferral(referringParams);
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      ChatActivity activity = (ChatActivity)this.field;
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(item, "item");
      // forces class initialization
      int clinit = ChatActivity.$r8$clinit;
      // Block, delete (through a confirmation dialog), report and show profile are handled here;
      // any other id goes to the activity's onOptionsItemSelected.
      switch (item.getItemId()) {
      case R.id.menu_chats_block:
         activity.block(false);
         break;
      case R.id.menu_chats_delete: {
         GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(activity);
         builder.messageRes = R.string.misc_question_conversation_delete;
         builder.iconRes = R.drawable.ic_warning_32dp;
         builder.iconColorRes = R.color.warning_red;
         builder.showCancel = true;
         builder.buttonColorRes = R.color.warning_red;
         builder.buttonTextRes = R.string.activity_conversation_menu_deleteconversation;
         builder.onConfirm = new DeleteChatConfirmation(activity);
         GeneralDialogFragment dialog = builder.build();
         FragmentManager supportFragmentManager = builder.context.getSupportFragmentManager();
         Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "context.supportFragmentManager");
         app.dialog.DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager);
         break;
      }
      case R.id.menu_item_report: {
         ModelGetChat chat = activity.chat;
         Intrinsics.checkNotNull(chat);
         ModelUserBasics user = chat.getUser();
         Intrinsics.checkNotNull(user);
         int id = user.getId();
         String name;
         // The report uses the user's real name only when the activity says the name is visible,
         // otherwise the generic user string.
         if (activity.isNameVisible()) {
            ModelGetChat visibleChat = activity.chat;
            Intrinsics.checkNotNull(visibleChat);
            ModelUserBasics visibleUser = visibleChat.getUser();
            Intrinsics.checkNotNull(visibleUser);
            name = visibleUser.getName();
         } else {
            name = activity.getResources().getString(R.string.user);
            Intrinsics.checkNotNullExpressionValue(name, "resources.getString(id)");
         }
         ReportDialogs.showReportDialog(activity, id, name, activity.reportSource);
         break;
      }
      case R.id.menu_show_profile: {
         ModelGetChat chat = activity.chat;
         Intrinsics.checkNotNull(chat);
         ModelUserBasics user = chat.getUser();
         Intrinsics.checkNotNull(user);
         activity.showProfile(user.getId());
         break;
      }
      default:
         activity.onOptionsItemSelected(item);
         break;
      }
      // Returns true for every item, including those passed on to onOptionsItemSelected.
      return true;
   }

   @Override
   public final Object then(Task task) {
      // Continues the task by passing the completion source and the task to Utils.b and returning
      // its result.
      return Utils.b((TaskCompletionSource)this.field, task);
   }
}
