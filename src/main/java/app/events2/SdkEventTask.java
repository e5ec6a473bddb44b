/*
 * Runs one of two startup steps, picked by mode, through two shared instances. SCHEDULE_INIT holds
 * the StartupTask class lock and submits ACTIVATE_APP to the Facebook SDK executor, and
 * ACTIVATE_APP then starts StartupTask once. Each step first returns early if CrashGuard reports
 * its class as crashing. Any throwable goes to CrashGuard.handle along with that class.
 */
package app.events2;

import com.facebook.FacebookSdk;

import java.util.concurrent.atomic.AtomicBoolean;

import safety.CrashGuard;
import startup.StartupTask;

public final class SdkEventTask implements Runnable {
    public static final SdkEventTask SCHEDULE_INIT = new SdkEventTask(0);
    public static final SdkEventTask ACTIVATE_APP = new SdkEventTask(1);

    public final int mode;
    public SdkEventTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0: {
            // Hands the one-time startup over to the SDK executor
            Loader loader = Loader.INSTANCE;
            if(CrashGuard.isCrashing(Loader.class)) {
                return;
            }
            try {
                StartupTask instance = StartupTask.INSTANCE;
                synchronized(StartupTask.class) {
                    if(CrashGuard.isCrashing(StartupTask.class)) {
                        return;
                    }
                    try {
                        FacebookSdk sdk = FacebookSdk.INSTANCE;
                        FacebookSdk.getExecutor().execute(ACTIVATE_APP);
                    } catch(Throwable e) {
                        CrashGuard.handle(e, StartupTask.class);
                    }
                }
            } catch(Throwable e) {
                CrashGuard.handle(e, Loader.class);
            }
            break;
        }
        default: {
            // Starts the startup task at most once
            StartupTask instance = StartupTask.INSTANCE;
            if(CrashGuard.isCrashing(StartupTask.class)) {
                return;
            }

            try {
                AtomicBoolean started = StartupTask.started;
                // compareAndSet lets only the first run continue, even when several run at once;
                // because the flag is set before start, a start that throws is never retried.
                if(!started.compareAndSet(false, true)) {
                    return;
                }

                StartupTask.INSTANCE.start();
            } catch(Throwable e) {
                CrashGuard.handle(e, StartupTask.class);
            }
            break;
        }
        }
    }
};
