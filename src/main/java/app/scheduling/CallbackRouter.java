/*
 * Bundles callbacks for several call sites into one object that holds a target and a kind, as
 * CallbackAdapter does. run, onActivityResult, onChanged and execute switch on kind, while
 * logEvent ignores it. run either performs store maintenance, resets job-runner metrics, or
 * reschedules every stored job. The Realm transactions set a dejavu's chat id, undo a note vote,
 * reverse a list, save a pager position or reveal a visitor.
 */
package app.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.dispatch.StoreMaintenance;
import app.jobs.JobInfo;
import logging.Logger;
import app.sync.Guard;
import app.widgets.Selector;

import com.facebook.GraphRequest;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import de.tallator.bibflirt.models.ModelCity;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.chat.ChatsFragment;
import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.MainActivity;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import app.zenrenix.NoteAdapter;

import app.visitors.VisitorsFragment;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback shared by several call sites; {@code kind} selects the behaviour
 * where one interface method serves more than one of them.
 */
public final class CallbackRouter implements Guard.Block, AnalyticsEventLogger, ActivityResultCallback, CountryCodePicker.a_2, Realm.Transaction, Observer, GraphRequest.d_2, Selector.Listener {
  /**
   * Values used are 0 and 1 in run, 4 in onActivityResult, 8 in onChanged, and 7, 9, 12 and 13 in
   * execute; any other value takes the default branch of whichever method is called.
   */
  public final int kind;
  public final Object target;

  public CallbackRouter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }
  
  @Override
  public Object run() {
    switch(kind) {
      case 0:
        return ((StoreMaintenance)target).execute();
      case 1:
        ((JobRunner)target).metrics.reset();
        return null;
      default:
        JobRescheduler scheduler = (JobRescheduler)target;
        // Each job loaded from the store is scheduled with attempt 1, the same argument that
        // JobRetryTask raises by one on each retry.
        for (JobInfo job : scheduler.eventStore.loadJobs()) {
          scheduler.workScheduler.schedule(job, 1);
        }
        return null;
    }
  }
  @Override
  public void onActivityResult(Object obj) {
    switch(kind) {
    case 4:
ChatsFragment chatsFragment = (ChatsFragment)target;
ActivityResult result = (ActivityResult)obj;
// On RESULT_OK (-1), the binding's button is clicked programmatically so its own click handler
// runs.
if (result.getResultCode() == -1) {
chatsFragment.getBinding().button.performClick();
}
break;
    default:
ComposeBaseFragment reconnectFragment = (ComposeReconnectFragment)target;
ActivityResult reconnectResult = (ActivityResult)obj;
if (reconnectResult.getResultCode() == -1) {
// The returned Intent must be non-null; if it carries no city extra, getParcelableExtra yields
// null and checkNotNull then throws.
Intent data = reconnectResult.getData();
Intrinsics.checkNotNull(data);
reconnectFragment.city = (ModelCity) data.getParcelableExtra("city");
Logger.tree.debug("onActivityResult " + reconnectFragment.city, new Object[0]);
ComposeBaseFragment.Controller contr = reconnectFragment.getController();
ModelCity city = reconnectFragment.city;
Intrinsics.checkNotNull(city);
// The city is stored first, then the controller is told, and refresh runs last.
contr.onCitySelected(city);
reconnectFragment.refresh();
}
break;
    }
  }
  @Override
  public void onChanged(Object value) {
    switch(kind) {
    case 8:
MainActivity mainActivity = (MainActivity)target;
// value must be a non-null Boolean, since unboxing null throws.
Boolean show = (Boolean)value;
if (show.booleanValue()) {
ExtendedFloatingActionButton fab = mainActivity.getBinding().fab;
fab.j(fab.A, null);
} else {
ExtendedFloatingActionButton fab = mainActivity.getBinding().fab;
fab.j(fab.B, null);
}
break;
    default:
    VisitorsFragment visitorsFragment = (VisitorsFragment)target;
// value is an activity Class to launch, and its result returns under request code 732.
Class clazz = (Class)value;
Context context = visitorsFragment.getContext();
Intent intent = new Intent(context, clazz);
visitorsFragment.startActivityForResult(intent, 732);
break;
    }
  }
  @Override
  public void logEvent(String eventName, Bundle bundle) {
// Forwards the event name and bundle with the proxy target to the proxy's static helper.
AnalyticsDeferredProxy.b((AnalyticsDeferredProxy)target, eventName, bundle);
  }
  @Override
  public void execute(Realm realm) {
    switch(kind) {
    case 7:
      DejavuAdapter.ViewHolderDejavu holder = (DejavuAdapter.ViewHolderDejavu)target;
      ModelHyperItemBase base = holder.item;
      // Kind 7 requires both the item and its dejavu to be non-null before copying holder.chatId
      // onto the dejavu.
      Intrinsics.checkNotNull(base);
      ModelHyperDejavu dejavu = base.getDejavu();
      Intrinsics.checkNotNull(dejavu);
      dejavu.setChat_id(holder.chatId);
      break;
    case 9:
      NoteAdapter.NoteViewHolder noteHolder = (NoteAdapter.NoteViewHolder)target;
// Kind 9 undoes CallbackAdapter kind 7 by setting voted to 0 and lowering the like count by one,
// e.g. 5 becomes 4.
noteHolder.getNote().setVoted(0);
noteHolder.getNote().setLike_count(noteHolder.getNote().getLike_count() - 1);
break;
    case 12:
RealmList locations = (RealmList)target;
// Reverses the list in place inside the transaction, so [a, b, c] is stored as [c, b, a].
Collections.reverse(locations);
break;
    case 13:
OtherProfileFragment f = (OtherProfileFragment)target;
ModelHyperDejavu saveDejavu = f.dejavu;
// Requires dejavu to have been set earlier, for example by CallbackAdapter's profile branch; the
// pager's current page is then saved on it.
Intrinsics.checkNotNull(saveDejavu);
saveDejavu.setPagerPosition(f.getBinding().pager.getCurrentItem());
break;
    default:
ModelRealmVisitor visitor = (ModelRealmVisitor)target;
visitor.setRevealed(true);
visitor.setNew(false);
// The visitor is marked revealed and no longer new, then written with copyToRealmOrUpdate, which
// inserts it if absent.
realm.copyToRealmOrUpdate(visitor);
break;
}
  }}
