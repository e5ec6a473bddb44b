/*
 * Adapts a Play Services success callback to a Function1 handler from app.functions. The
 * constructor stores the handler, and each onSuccess call passes the task result to it unchanged,
 * after checking the handler with the app's Intrinsics helper.
 */
package app.listeners2;

import com.google.android.gms.tasks.OnSuccessListener;

import app.functions.Function1;

import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity;

import app.intrinsics.Intrinsics;

public final class SuccessCallbackListener implements OnSuccessListener {

    public final Function1 handler;

    public SuccessCallbackListener(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object obj) {
        final Function1 tmp0 = this.handler;
        final int i = PhoneLoginActivity.defaultErrorCode;
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        final Function1 function1 = tmp0;
        function1.invoke(obj);
    }

}
