/*
 * Another multi-action Runnable: kind selects the action, and first and second carry its inputs,
 * which run() casts to the types of that action. The actions cover starting a work task's delegate
 * into a settable future, calling into the Facebook SDK with a context and string, firing a
 * registered callback, passing an app events pair on and processing an edited view behind FensaTix
 * checks, running a pending task, and sending text over a socket connection or reporting a socket
 * exception.
 */
package app.tasks;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.strictmode.Violation;

import com.facebook.FacebookSdk;
import com.facebook.appevents.h_2;
import com.facebook.appevents.i_2;
import com.facebook.appevents.t_2;
import com.facebook.internal.s_2;

import fensatix.FensaTix;

import java.util.HashMap;
import java.util.logging.Logger;

import app.system.WorkTask;
import app.concurrent.BaseFuture;
import app.concurrent.SettableTaskFuture;

import app.callbacks4.CallbackRegistry;
import app.callbacks4.CallbackRunner;

import app.connection.SocketState;
import app.events.ViewObserver;
import app.socket.SocketConnection;
import app.websocket.SocketSession;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // The flag stays true, so the encoder receives true exactly when the session's role is 1
        // and false for any other role.
        boolean mask = true;
        // Each kind runs a different captured action on the two stored objects.
        switch (this.kind) {
            case 0:
                StrictModeConfig.Policy policy = (StrictModeConfig.Policy) this.first;
                Violation violation = (Violation) this.second;
                policy.getClass();
                throw null;
            case 1:
                WorkTask workTask = (WorkTask) this.first;
                SettableTaskFuture settableFuture = (SettableTaskFuture) this.second;
                // If the task's own future is already cancelled, the work is never started and the
                // target future is cancelled with interruption allowed. Otherwise the target
                // follows the future that startWork() returns.
                if (!(workTask.future.value instanceof BaseFuture.Cancelled)) {
                    settableFuture.setFuture(workTask.delegate.startWork());
                    return;
                }
                settableFuture.cancel(true);
                return;
            case 2:
                FacebookSdk.f((Context) this.first, (String) this.second);
                return;
            case 3:
                CallbackRegistry.Callback callback = (CallbackRegistry.Callback) this.first;
                CallbackRunner runner = (CallbackRunner) this.second;
                int mode = CallbackRunner.DEFAULT_MODE;
                ((CallbackRegistry.SimpleCallback) callback).onResult();
                return;
            case 4:
                com.facebook.appevents.a_2 accessTokenAppId = (com.facebook.appevents.a_2) this.first;
                t_2 appEvents = (t_2) this.second;
                String tag = h_2.a;
                // If FensaTix has flagged the class, the call is skipped. Any throwable is
                // handed to FensaTix rather than leaving run().
                if (FensaTix.isObjectCrashing(h_2.class)) {
                    return;
                }
                try {
                    i_2.b(accessTokenAppId, appEvents);
                    return;
                } catch (Throwable th) {
                    FensaTix.handleThrowable(h_2.class, th);
                    return;
                }
            case 5:
                View view = (View) this.first;
                ViewObserver viewObserver = (ViewObserver) this.second;
                HashMap observers = ViewObserver.observers;
                // Only EditText views are processed and other views are ignored. A FensaTix flag
                // on ViewObserver skips the work, and failures go to FensaTix.
                if (FensaTix.isObjectCrashing(ViewObserver.class)) {
                    return;
                }
                try {
                    if (view instanceof EditText) {
                        viewObserver.process(view);
                    }
                    return;
                } catch (Throwable th2) {
                    FensaTix.handleThrowable(ViewObserver.class, th2);
                    return;
                }
            case 6:
                s_2.b_2 pendingTask = (s_2.b_2) this.first;
                s_2 instance = s_2.a;
                pendingTask.b();
                return;
            case 7:
                SocketConnection connection = (SocketConnection) this.first;
                String message = (String) this.second;
                Logger logger = SocketConnection.LOGGER;
                connection.getClass();
                try {
                    // A send is only attempted in the CONNECTED state; in any other state an error
                    // naming the current state is reported and nothing is sent.
                    if (connection.state == SocketState.CONNECTED) {
                        SocketSession session = connection.client.session;
                        // A null message is rejected before encoding; the IllegalArgumentException
                        // is caught below and reported like any other send failure.
                        if (message == null) {
                            session.getClass();
                            throw new IllegalArgumentException("Cannot send 'null' data to a WebSocketImpl.");
                        }
                        // The message is encoded with the masking flag chosen from the session
                        // role, and the resulting frames are sent through the session.
                        session.sendFrames(session.protocol.encode(message, session.role != 1 ? false : mask));
                    } else {
                        connection.reportError("Cannot send a message while in " + connection.state + " state", null, null);
                    }
                    return;
                } catch (Exception e) {
                    // Any exception from encoding or sending is reported together with the message
                    // text and the exception itself rather than rethrown, so run() returns
                    // normally.
                    connection.reportError(
                            androidx.viewpager2.adapter.a_2.f("An exception occurred while sending message [", message, "]"),
                            null, e);
                    return;
                }
            default:
                SocketConnection failedConnection = (SocketConnection) this.first;
                Exception exception = (Exception) this.second;
                Logger logger2 = SocketConnection.LOGGER;
                // For any kind above 7, second is taken as an exception raised by the websocket
                // and reported with no detail argument.
                failedConnection.reportError("An exception was thrown by the websocket", null, exception);
                return;
        }
    }
}
