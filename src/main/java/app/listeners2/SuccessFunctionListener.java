/*
 * Adapts a Play Services success callback to a PhoneTokenCallback. Each onSuccess passes the task
 * result to the callback unchanged. A null callback makes Kotlin's not-null check throw before the
 * invoke.
 */
package app.listeners2;

import com.google.android.gms.tasks.OnSuccessListener;

import de.tallator.bibflirt.ui.login.phone.PhoneTokenCallback;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SuccessFunctionListener implements OnSuccessListener {

    public final Function1 handler;

    /**
     * The PhoneTokenCallback is stored as a Kotlin Function1, so the callback type must implement
     * that interface.
     */
    public SuccessFunctionListener(PhoneTokenCallback tokenCallback) {
        this.handler = tokenCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        Function1 tmp0 = this.handler;
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        Function1 function1 = tmp0;
        function1.invoke(obj);
    }

}
