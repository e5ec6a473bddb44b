/*
 * Packs many small deferred actions into one Runnable: kind picks the action, and first and second
 * hold its two inputs, cast to the types that action needs. Whoever creates an instance must
 * supply objects that match the kind, or run() fails with ClassCastException. The actions include
 * rethrowing a fragment strict-mode violation, notifying table observers, forwarding a future into
 * a worker's result, logging a predicted click, dispatching a bus event, reporting a channel
 * error, widening the touch areas of a list row, and refreshing a note's like count.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.strictmode.Violation;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.pusher.client.channel.impl.ChannelManager;
import com.pusher.client.channel.impl.InternalChannel;

import app.bus.Event;
import app.bus.EventListener;
import app.collections.SafeMap;
import app.concurrent.SettableTaskFuture;
import app.db.MultiInstanceClient;
import app.db.QueryTracer;
import app.db.TableObserverRegistry;
import app.futures.ObservableFuture;
import app.lang.VoidResult;
import logging.AppLog;
import app.predict.ClickPredictor;
import app.ui.hyper.MultiTouchDelegate;
import app.work.ConstraintLog;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.NotesAdapter;

import io.realm.RealmObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.second;
        Object target = this.first;
        // Each kind runs a different captured action on the two stored objects.
        switch (kind) {
            case 0:
                String caller = (String) target;
                Violation violation = (Violation) argument;
                // Logs the violation together with the caller, then throws it, so the thread
                // running this Runnable ends with that violation.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + caller, violation);
                throw violation;
            case 1:
                MultiInstanceClient client = (MultiInstanceClient) target;
                String[] tables = (String[]) argument;
                int flags = MultiInstanceClient.Defaults.FLAGS;
                TableObserverRegistry registry = client.registry;
                // Observers receive a copy of the array, so later changes to the caller's array do
                // not reach them.
                String[] tablesCopy = (String[]) Arrays.copyOf(tables, tables.length);
                registry.getClass();
                // The observer map stays locked for the whole loop: other code that synchronizes
                // on it waits until all notifications are sent, and each notifyTables call runs
                // while the lock is held.
                synchronized (registry.observers) {
                    SafeMap.EntryIterator iterator = (SafeMap.EntryIterator) registry.observers.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        TableObserverRegistry.Observer observer = (TableObserverRegistry.Observer) entry.getKey();
                        TableObserverRegistry.ObserverWrapper wrapper = (TableObserverRegistry.ObserverWrapper) entry.getValue();
                        observer.getClass();
                        // Remote observers are skipped; only local ones are notified here.
                        if (!(observer instanceof MultiInstanceClient.RemoteObserver)) {
                            wrapper.notifyTables(tablesCopy);
                        }
                    }
                    VoidResult unit = VoidResult.INSTANCE;
                }
                return;
            case 2:
                QueryTracer tracer = (QueryTracer) argument;
                String query = (String) target;
                tracer.getClass();
                throw null;
            case 3:
                Runnable command = (Runnable) target;
                Intrinsics.checkNotNull(argument);
                throw null;
            case 4:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) target;
                ObservableFuture innerFuture = (ObservableFuture) argument;
                synchronized (constraintTrackingWorker.i) {
                    // The worker's j flag is read under the worker's lock. When it is true, the
                    // result future completes at once with a new result object and innerFuture is
                    // ignored; otherwise the result follows innerFuture.
                    if (constraintTrackingWorker.j) {
                        SettableTaskFuture<androidx.work.c_2.a_2> future = constraintTrackingWorker.k;
                        String tag = ConstraintLog.TAG;
                        future.set(new androidx.work.c_2.a_2.b_2());
                    } else {
                        constraintTrackingWorker.k.setFuture(innerFuture);
                    }
                    VoidResult unit2 = VoidResult.INSTANCE;
                }
                return;
            case 5:
                String queriedEvent = (String) target;
                String buttonText = (String) argument;
                HashSet processedViews = ClickPredictor.processedViews;
                // The event is logged with an empty float array, so no values accompany the
                // queried event and button text.
                ClickPredictor.Events.log(queriedEvent, buttonText, new float[0]);
                return;
            case 6:
                Map.Entry listenerEntry = (Map.Entry) target;
                Event event = (Event) argument;
                ((EventListener) listenerEntry.getKey()).onEvent(event);
                return;
            case 7:
                ChannelManager.c((InternalChannel) target, (Exception) argument);
                return;
            case 8:
                DejavuAdapter.ViewHolderDejavu viewHolderDejavu = (DejavuAdapter.ViewHolderDejavu) target;
                View view = (View) argument;
                int viewType = DejavuAdapter.ViewHolderDejavu.VIEW_TYPE;
                // Enlarge the touch area of both views by half the icon's width on every side.
                int width = viewHolderDejavu.binding.iconView.getWidth() / 2;
                // MultiTouchDelegate holds a list of delegates, which lets the container's single
                // touch delegate cover both the action button and the icon.
                MultiTouchDelegate multiTouchDelegate = new MultiTouchDelegate(view);
                Rect rect = new Rect();
                viewHolderDejavu.actionButton.getHitRect(rect);
                // Example: an icon 48 px wide gives width 24, so a hit rect of (10, 10, 58, 58)
                // grows to (-14, -14, 82, 82).
                rect.top -= width;
                rect.bottom += width;
                rect.left -= width;
                rect.right += width;
                multiTouchDelegate.delegates.add(new TouchDelegate(rect, viewHolderDejavu.actionButton));
                Rect rect2 = new Rect();
                viewHolderDejavu.binding.iconView.getHitRect(rect2);
                rect2.top -= width;
                rect2.bottom += width;
                rect2.left -= width;
                rect2.right += width;
                multiTouchDelegate.delegates.add(new TouchDelegate(rect2, viewHolderDejavu.binding.iconView));
                viewHolderDejavu.binding.container.setTouchDelegate(multiTouchDelegate);
                return;
            default:
                NotesAdapter.ZenreNixHolder zenreNixHolder = (NotesAdapter.ZenreNixHolder) target;
                NotesAdapter notesAdapter = (NotesAdapter) argument;
                int holderType = NotesAdapter.ZenreNixHolder.VIEW_TYPE;
                // Nothing changes when the note's Realm object is no longer valid, for example
                // after it was deleted, because reading its fields would then throw.
                if (RealmObject.isValid(zenreNixHolder.getNote())) {
                    // 0 is View.VISIBLE and 8 is View.GONE, so the count text is shown in pink and
                    // the like icon is hidden.
                    zenreNixHolder.binding.likesText.setVisibility(0);
                    zenreNixHolder.binding.likesText.setTextColor(((Number) notesAdapter.pinkColor.getValue()).intValue());
                    zenreNixHolder.binding.likeIcon.setVisibility(8);
                    Object[] logArgs = {zenreNixHolder.getNote().getLike_count()};
                    AppLog.tree.info("likesTv text %s Likes", Arrays.copyOf(logArgs, 1));
                    TextView textView = zenreNixHolder.binding.likesText;
                    Context context = notesAdapter.activity;
                    int like_count = zenreNixHolder.getNote().getLike_count();
                    Object[] formatArgs = {zenreNixHolder.getNote().getLike_count()};
                    // getQuantityString picks the plural form from like_count and also formats the
                    // same count into the text; in English a count of 1 selects the singular form
                    // and 5 the plural.
                    String quantityString = context.getResources()
                            .getQuantityString(R.plurals.note_likes_count2, like_count, Arrays.copyOf(formatArgs, 1));
                    textView.setText(quantityString);
                    return;
                }
                return;
        }
    }
}
