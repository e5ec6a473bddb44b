/*
 * Wraps one of several deferred actions in a Runnable. The action is chosen by kind and fed by two
 * untyped fields, which each case casts to its own types. Kind 0 calls FacebookSdk.f, and kind 1
 * hands three fields of a stream to a batch callback. Kinds 2 and 3 pass app events on inside a
 * guard on i4.a_2, kind 4 delivers a value to a callback, and any other kind completes a
 * TaskCompletionSource from x7.t_2.b().
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.TaskCompletionSource;

import kotlin.jvm.internal.Intrinsics;

public final class TaskRunnable implements Runnable {

    public final Object first;

    public final Object second;

    // Selects which of the merged task bodies runs.
    public final int kind;

    /**
     * The parameters are stored crosswise: the argument named second lands in field first and the
     * one named first lands in field second. Callers must pass arguments in the order that each
     * case casts them.
     */
    public TaskRunnable(final Object second, final Object first, final int kind) {
        this.kind = kind;
        this.first = second;
        this.second = first;
    }

    /**
     * Fixes kind 3, storing the event name in second and the bundle in first.
     */
    public TaskRunnable(final String s, final Bundle bundle) {
        this.kind = 3;
        this.second = s;
        this.first = bundle;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                final x7.t_2 source = (x7.t_2)this.first;
                final TaskCompletionSource taskCompletionSource = (TaskCompletionSource)this.second;
                // Any Exception from b() becomes the task's failure instead of escaping run(), so
                // the task is completed either way. An Error is not caught.
                try {
                    taskCompletionSource.setResult(source.b());
                }
                catch (Exception exception) {
                    taskCompletionSource.setException(exception);
                }
                return;
            }
            case 4: {
                final com.facebook.internal.q_2.b_2 callback = (com.facebook.internal.q_2.b_2)this.first;
                final com.facebook.internal.p_2 value = (com.facebook.internal.p_2)this.second;
                final com.facebook.internal.q_2 instance = com.facebook.internal.q_2.a;
                callback.b(value);
                return;
            }
            case 3: {
                final String s = (String)this.second;
                final Bundle bundle = (Bundle)this.first;
                // When i4.a_2.b(t3.a_2.class) returns true nothing runs, and a Throwable while
                // logging is passed to i4.a_2.a rather than thrown.
                if (!i4.a_2.b(t3.a_2.class)) {
                    try {
                        Intrinsics.checkNotNullParameter(s, "$eventName");
                        Intrinsics.checkNotNullParameter(bundle, "$parameters");
                        // A new com.facebook.appevents.o_2 is built on the application context on
                        // each run, with null for its other two arguments.
                        new com.facebook.appevents.o_2(FacebookSdk.getApplicationContext(), null, null).f(s, bundle);
                    }
                    catch (Throwable e) {
                        i4.a_2.a(e, t3.a_2.class);
                    }
                }
                return;
            }
            case 2: {
                final com.facebook.appevents.a_2 first = (com.facebook.appevents.a_2)this.first;
                final com.facebook.appevents.w_2 second = (com.facebook.appevents.w_2)this.second;
                final com.facebook.appevents.k_2 manager = com.facebook.appevents.k_2.a;
                // The same guard pattern applies, keyed on com.facebook.appevents.k_2, and
                // failures go to i4.a_2.a.
                if (!i4.a_2.b(com.facebook.appevents.k_2.class)) {
                    try {
                        Intrinsics.checkNotNullParameter(first, "$accessTokenAppId");
                        Intrinsics.checkNotNullParameter(second, "$appEvents");
                        com.facebook.appevents.l_2.a(first, second);
                    }
                    catch (Throwable e) {
                        i4.a_2.a(e, com.facebook.appevents.k_2.class);
                    }
                }
                return;
            }
            case 1: {
                final x_2.a_2 batchCallback = (x_2.a_2)this.first;
                final f0_2 stream = (f0_2)this.second;
                final int m = f0_2.m;
                // Both fields are required to be non-null. The callback is then cast to x_2.b_2
                // and given the stream's f, j and h fields in that order.
                Intrinsics.checkNotNullParameter(batchCallback, "$callback");
                Intrinsics.checkNotNullParameter(stream, "this$0");
                ((x_2.b_2)batchCallback).a(stream.f, stream.j, stream.h);
                return;
            }
            case 0: {
                // The first field must hold a Context and the second a String, or the casts throw.
                FacebookSdk.f((Context)this.first, (String)this.second);
                return;
            }
        }
    }
}
