/*
 * Executor that runs every command synchronously on the calling thread before execute returns. The
 * mode chosen at construction only selects a switch branch, and every branch calls run directly.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    public final static DirectExecutor ZERO = new DirectExecutor(0);
    public final static DirectExecutor ONE = new DirectExecutor(1);
    public final static DirectExecutor TWO = new DirectExecutor(2);

    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable command) {
        // Modes 0, 1 and any other value behave the same, so an exception thrown by the command
        // reaches the caller of execute.
        switch (mode) {
            case 0:
                command.run();
                break;
            case 1:
                command.run();
                break;
            default:
                command.run();
                break;
        }
    }
}
