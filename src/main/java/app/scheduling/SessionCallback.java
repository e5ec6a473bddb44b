/*
 * Holds four values used by one of two callbacks. As a Synchronizer.Task, it deletes events that
 * were handled and sets the next call time. As a NativeComponent.Listener, it passes a record
 * name, path, size and session data to the Crashlytics proxy together with the writer. The
 * constructor that was used decides which callback is valid, since the other one's casts would
 * fail.
 */
package app.scheduling;

import app.crash.NativeComponent;
import app.crash.NativeSessionWriter;
import app.sync.Synchronizer;
import app.transport.context.TransportContext;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public final class SessionCallback implements Synchronizer.Task, NativeComponent.Listener {

    public final Object data;
    /**
     * Holds the delay in upload use and the size in native-session use.
     */
    public final long timestamp;
    public final Object owner;
    public final Object sessionData;

    public SessionCallback(Uploader uploader, Iterable iterable, TransportContext transportContext, long delay) {
        this.owner = uploader;
        this.data = iterable;
        this.sessionData = transportContext;
        this.timestamp = delay;
    }

    public SessionCallback(String recordName, String path, long size, StaticSessionData sessionData) {
        this.owner = recordName;
        this.data = path;
        this.timestamp = size;
        this.sessionData = sessionData;
    }

    @Override
    public Object fetchResult() {
        Uploader uploader = (Uploader) owner;
        Iterable iterable = (Iterable) data;
        TransportContext transportContext = (TransportContext) sessionData;
        long delay = timestamp;

        // Events are deleted before the next call time is recorded, and the method returns null.
        uploader.eventStore.deleteEvents(iterable);

        // Next call time is the clock's now plus the delay: now 1000 with delay 500 records 1500.
        uploader.eventStore.recordNextCallTime(transportContext, uploader.clock.now() + delay);
        return null;
    }

    @Override
    public void onCrashlyticsReady(NativeSessionWriter writer) {
        CrashlyticsNativeComponentDeferredProxy.b((String) owner, (String) data, timestamp, (StaticSessionData) sessionData, writer);
    }
}
