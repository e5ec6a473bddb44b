/*
 * Adapts a Kotlin one-argument function to a Play services task success listener. Each successful
 * task result is handed unchanged to the stored callback, and the callback's return value is
 * discarded.
 */
package app.firebase;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

public final class TaskSuccessListener implements OnSuccessListener {

    public final Function1 callback;

    public TaskSuccessListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        Function1 function = callback;
        function.invoke(result);
    }

}
