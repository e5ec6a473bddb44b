package app.firebase;

import com.google.android.gms.tasks.OnSuccessListener;

import app.functions.l_2;

public final class TaskSuccessListener implements OnSuccessListener {

    public final l_2 callback;

    public TaskSuccessListener(SuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        l_2 function = callback;
        // The result is passed on unchanged, and a null callback makes this throw.
        function.invoke(result);
    }

}
