/*
 * Completion listener that ignores the task's outcome and calls a on the stored callback whether
 * the task succeeded, failed or was cancelled.
 */
package app.tasks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteRelay implements OnCompleteListener {
    public final x7.n0_2.a_2 callback;

    @Override
    public final void onComplete(Task task) {
        this.callback.a();
    }

    public TaskCompleteRelay(x7.n0_2.a_2 callback) {
        this.callback = callback;
    }
}
