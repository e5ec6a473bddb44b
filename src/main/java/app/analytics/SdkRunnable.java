/*
 * Runs one of three startup steps chosen by kind. Kind 0 schedules a kind 1 instance on the
 * Facebook SDK executor. Kind 1 starts PredictionInitializer, and an AtomicBoolean lets only one
 * run do so. Any other kind clears DebouncedClickListener.pending. Both initializer steps are
 * skipped when FensaTix reports the related class as crashing, and throwables are passed to
 * FensaTix instead of escaping run().
 */
package app.analytics;

import com.facebook.FacebookSdk;

import fensatix.FensaTix;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.DebouncedClickListener;
import app.predict.PredictionInitializer;

public final class SdkRunnable implements Runnable {
    public final int kind;

    public SdkRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Class<PredictionInitializer> initializerClass = PredictionInitializer.class;
        switch (this.kind) {
            case 0:
                // The outer check and catch use ModelRegistry, so a failure here is attributed to
                // that class rather than to the initializer.
                if (!FensaTix.isObjectCrashing(ModelRegistry.class)) {
                    try {
                        PredictionInitializer initializer = PredictionInitializer.INSTANCE;
                        // Scheduling happens while holding the initializer class lock, under a
                        // separate FensaTix check for that class.
                        synchronized (initializerClass) {
                            if (!FensaTix.isObjectCrashing(PredictionInitializer.class)) {
                                try {
                                    // Start the initializer in the background.
                                    FacebookSdk.getExecutor().execute(new SdkRunnable(1));
                                } catch (Throwable th) {
                                    FensaTix.handleThrowable(PredictionInitializer.class, th);
                                }
                            }
                        }
                    } catch (Throwable th2) {
                        FensaTix.handleThrowable(ModelRegistry.class, th2);
                    }
                }
                return;
            case 1:
                PredictionInitializer initializer2 = PredictionInitializer.INSTANCE;
                if (FensaTix.isObjectCrashing(PredictionInitializer.class)) {
                    return;
                }
                try {
                    AtomicBoolean started = PredictionInitializer.started;
                    // Start only once.
                    if (started.compareAndSet(false, true)) {
                        PredictionInitializer.INSTANCE.start();
                    }
                    return;
                } catch (Throwable th3) {
                    FensaTix.handleThrowable(PredictionInitializer.class, th3);
                    return;
                }
            default:
                // Any kind other than 0 and 1 only resets this static flag.
                DebouncedClickListener.pending = false;
                return;
        }
    }
}
