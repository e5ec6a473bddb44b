/*
 * Executor that runs each task inline on the calling thread. The signum picks a switch branch, but
 * both branches just call run before execute returns.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class ImmediateExecutor implements Executor {

    public final int signum;

    public static final ImmediateExecutor DIRECT = new ImmediateExecutor(0);

    public ImmediateExecutor(int signum) {
        this.signum = signum;
    }

    @Override
    public final void execute(Runnable t) {
        switch (this.signum) {
            case 0:
                t.run();
                break;
            default:
                t.run();
        }
    }
}
