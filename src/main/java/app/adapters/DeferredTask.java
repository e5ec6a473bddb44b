/*
 * Bundles four deferred jobs into one Runnable, picked by the integer given at construction. Each
 * job casts the two captured objects to the types it expects, so a kind paired with the wrong
 * objects fails with ClassCastException only when run. Kind 0 passes each Graph request callback
 * its response and then notifies the batch's callbacks. Kind 1 restarts an indexing timer, kind 2
 * sends one app event through RemoteEventService, and any other kind hands a message to the
 * receiver held as a map entry's key.
 */
package app.adapters;

import android.util.Log;
import android.util.Pair;

import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import collections.ListUtils;
import fensatix.CrashGuard;
import events.EventMessage;
import events.EventReceiver;
import indexing.IndexingScheduler;
import ondevice.DeviceEventForwarder;
import ondevice.RemoteEventService;

// Runnable whose behaviour is chosen by kind; payload and extra hold the captured objects.
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object extra;

    /**
     * The argument order differs from the field order: the first object becomes payload, the
     * second becomes extra, and kind comes last.
     */
    public DeferredTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.payload = obj;
        this.extra = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                List<Pair> list = (ArrayList) this.payload;
                RequestBatch requestBatch = (RequestBatch) this.extra;
                k8.a_2.g(list, "$callbacks");
                k8.a_2.g(requestBatch, "$requests");
                // Every per-request callback runs before any batch callback, so batch callbacks
                // are only reached after all request callbacks have returned.
                for (Pair pair : list) {
                    k8.a_2.e(pair.second, "pair.second");
                    ((GraphRequest.Callback) pair.first).onCompleted((StreamLoadedEvent) pair.second);
                }
                for (RequestBatch.Callback callback : requestBatch.callbacks) {
                    callback.onBatchCompleted(requestBatch);
                }
                return;
            case 1:
                IndexingScheduler indexer = (IndexingScheduler) this.payload;
                TimerTask timerTask = (TimerTask) this.extra;
                IndexingScheduler.Companion companion = IndexingScheduler.Companion;
                // The whole step is skipped while CrashGuard reports IndexingScheduler as
                // crashing; otherwise any Throwable goes to CrashGuard instead of escaping run().
                if (!CrashGuard.isCrashing(IndexingScheduler.class)) {
                    try {
                        k8.a_2.g(indexer, "this$0");
                        k8.a_2.g(timerTask, "$indexingTask");
                        try {
                            // Replace any running timer with a new one that runs the task every second
                            Timer timer = indexer.timer;
                            if (timer != null) {
                                timer.cancel();
                            }
                            // lastIndexed is reset before the new timer is created, so the task's
                            // first run, at delay 0, sees null rather than a value from the
                            // previous timer.
                            indexer.lastIndexed = null;
                            Timer timer2 = new Timer();
                            // The task runs at once and then every 1000 ms at a fixed rate. A
                            // TimerTask that was already scheduled throws IllegalStateException
                            // here, which the catch below logs.
                            timer2.scheduleAtFixedRate(timerTask, 0, 1000);
                            indexer.timer = timer2;
                        } catch (Exception e2) {
                            Log.e(IndexingScheduler.TAG, "Error scheduling indexing job", e2);
                        }
                    } catch (Throwable th) {
                        CrashGuard.handleThrowable(th, IndexingScheduler.class);
                    }
                }
                return;
            case 2:
                String str = (String) this.payload;
                com.facebook.appevents.e_2 event = (com.facebook.appevents.e_2) this.extra;
                DeviceEventForwarder forwarder = DeviceEventForwarder.INSTANCE;
                if (!CrashGuard.isCrashing(DeviceEventForwarder.class)) {
                    try {
                        k8.a_2.g(str, "$applicationId");
                        k8.a_2.g(event, "$event");
                        RemoteEventService remoteService = RemoteEventService.INSTANCE;
                        // sendEvents takes a list, so the single event is wrapped in a one-element
                        // list.
                        List events = ListUtils.listOf(event);
                        // The guards are nested: a failure inside sendEvents is reported against
                        // RemoteEventService, and anything thrown outside it is reported against
                        // DeviceEventForwarder.
                        if (!CrashGuard.isCrashing(RemoteEventService.class)) {
                            try {
                                remoteService.sendEvents(RemoteEventService.EventType.CUSTOM_APP_EVENTS, str, events);
                            } catch (Throwable th2) {
                                CrashGuard.handleThrowable(th2, RemoteEventService.class);
                            }
                        }
                    } catch (Throwable th3) {
                        CrashGuard.handleThrowable(th3, DeviceEventForwarder.class);
                    }
                }
                return;
            default:
                // Only the entry's key is used, as the receiver; its value is never read.
                Map.Entry entry = (Map.Entry) this.payload;
                EventMessage message = (EventMessage) this.extra;
                ((EventReceiver) entry.getKey()).onEvent(message);
                return;
        }
    }
}
