/*
 * Shared callback object whose int kind chooses which behaviour each interface method runs, so
 * single constant instances can serve as feature-enable callbacks through d(boolean), as SQL
 * cursor readers through apply, as a minimum-SDK reader, as a tab hook, as a Realm transaction, as
 * a push-token success listener and as a signal listener. apply and d branch on kind, and the
 * other methods behave the same for every instance. Depending on kind, d hands the flag to
 * FacebookSdk.b, starts the app events initializer, or installs UncaughtCrashHandler and uploads
 * stored crash-shield reports.
 */
package app.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;

import app.config.ConfigDefaults;
import app.crash.UncaughtCrashHandler;
import app.fensatix.FensaTix;
import app.dispatch.SqlEventStore;
import app.events2.AppEventsInitializer;
import app.monitoring.MonitorFlags;
import app.platform.VersionComponent;
import app.push.FirebaseTokenHandler;
import app.reflect.PropertyRef;
import app.reports.ReportFiles;
import app.reports.ShieldReport;
import app.reports.ShieldReportCallback;
import app.reports.ShieldReportFilter;
import app.signals.Signal;
import app.signals.SignalHub;
import app.transport.PayloadEncoding;

import de.tallator.bibflirt.ui.payments.IabCreditsFragment;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackAdapter implements com.facebook.internal.m_2.a_2, SqlEventStore.SqlFunction, VersionComponent.VersionReader, SignalHub.Listener, OnSuccessListener,
        com.google.android.material.tabs.c_2.b_2, io.realm.Realm.Transaction {
    /**
     * Selects the branch taken in apply, d and e; the public constructor also accepts values that
     * no constant uses, such as 3.
     */
    public final int kind;

    public static final CallbackAdapter SDK_INIT = new CallbackAdapter(0);

    public static final CallbackAdapter EVENT_ENABLER = new CallbackAdapter(1);

    public static final CallbackAdapter CRASH_SHIELD = new CallbackAdapter(2);

    public static final CallbackAdapter CURSOR_LONG = new CallbackAdapter(4);

    public static final CallbackAdapter MIN_SDK = new CallbackAdapter(5);

    public static final CallbackAdapter TOKEN_SYNC = new CallbackAdapter(6);

    public static final CallbackAdapter AUTO_LOG = new CallbackAdapter(7);

    public static final CallbackAdapter THREAD_CHECK = new CallbackAdapter(8);

    public static final CallbackAdapter INSTRUMENTS = new CallbackAdapter(9);

    public static final CallbackAdapter CURSOR_NULLABLE = new CallbackAdapter(10);

    public static final CallbackAdapter TAB_SELECTED = new CallbackAdapter(11);

    public CallbackAdapter(int i) {
        this.kind = i;
    }

    @Override
    public Object apply(Object value) {
        // Every kind except 3 returns null on an empty cursor, while kind 3 returns 0L; both read
        // only column 0 of the next row. For example, a cursor whose first row holds 42 gives 42L
        // either way.
        if (this.kind != 3) {
            Cursor cursor = (Cursor) value;
            PayloadEncoding encoding = SqlEventStore.DEFAULT_ENCODING;
            if (!cursor.moveToNext()) {
                return null;
            }
            return Long.valueOf(cursor.getLong(0));
        }
        Cursor cursor = (Cursor) value;
        PayloadEncoding encoding = SqlEventStore.DEFAULT_ENCODING;
        if (cursor.moveToNext()) {
            return Long.valueOf(cursor.getLong(0));
        }
        return 0L;
    }

    @Override
    public String read(Object context) {
        ApplicationInfo activityInfo = ((Context) context).getApplicationInfo();
        // ApplicationInfo.minSdkVersion exists only from API 24, so older devices and a null info
        // give an empty string; for example, minSdkVersion 21 on API 30 gives "21".
        return (activityInfo == null || Build.VERSION.SDK_INT < 24) ? "" : String.valueOf(activityInfo.minSdkVersion);
    }

    @Override
    public void d(boolean enabled) {
        // Kind 0 forwards the flag to FacebookSdk.b, and kind 1 acts only on true. Every other
        // kind, CRASH_SHIELD included, runs the crash-handling setup on true. False does nothing
        // outside kind 0.
        switch (this.kind) {
            case 0:
                FacebookSdk.b(enabled);
                return;
            case 1:
                if (enabled) {
                    AppEventsInitializer initializer = AppEventsInitializer.INSTANCE;
                    // Skipped while FensaTix flags AppEventsInitializer as crashing; a throw from
                    // the call goes to FensaTix instead of propagating.
                    if (!FensaTix.isCrashing(AppEventsInitializer.class)) {
                        try {
                            com.facebook.internal.e0_2.P(com.facebook.appevents.c_2.h);
                            return;
                        } catch (Throwable throwable) {
                            FensaTix.handleThrowable(throwable, AppEventsInitializer.class);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                if (enabled) {
                    UncaughtCrashHandler.Companion companion = UncaughtCrashHandler.Companion;
                    // Holding the companion's lock keeps two callers from uploading and installing
                    // the handler at the same time; if an instance already exists, only a warning
                    // is logged.
                    synchronized (companion) {
                        FacebookSdk facebookSdk = FacebookSdk.INSTANCE;
                        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                            companion.uploadPendingReports();
                        }
                        if (UncaughtCrashHandler.instance != null) {
                            UncaughtCrashHandler.Companion companion2 = UncaughtCrashHandler.Companion;
                            Log.w(UncaughtCrashHandler.TAG, "Already enabled!");
                        } else {
                            // The current default handler is captured and passed to the new
                            // handler before the new handler replaces it as the process default.
                            UncaughtCrashHandler.instance = new UncaughtCrashHandler(Thread.getDefaultUncaughtExceptionHandler(), null);
                            Thread.setDefaultUncaughtExceptionHandler(UncaughtCrashHandler.instance);
                        }
                    }
                    com.facebook.internal.m_2 featureManager = com.facebook.internal.m_2.a;
                    // MonitorFlags.fensaTixActive and FensaTix.enabled are set only when the
                    // feature manager reports this feature as on.
                    if (com.facebook.internal.m_2.c(com.facebook.internal.m_2.b_2.FensaTix)) {
                        MonitorFlags.fensaTixActive = true;
                        // Stored reports are sent only when auto logging is enabled and e0_2.B()
                        // returns false. FensaTix is enabled below either way.
                        if (FacebookSdk.getAutoLogAppEventsEnabled() && !com.facebook.internal.e0_2.B()) {
                            File reportDir = ReportFiles.getReportDir();
                            File[] emptyFiles = new File[0];
                            File[] reportFiles;
                            // A missing directory and a failed listing, where listFiles returns
                            // null, both fall back to an empty array, so the loop runs zero times.
                            if (reportDir == null) {
                                reportFiles = emptyFiles;
                            } else {
                                reportFiles = reportDir.listFiles(ShieldReportFilter.INSTANCE);
                                if (reportFiles == null) {
                                    reportFiles = emptyFiles;
                                }
                            }
                            // Send each valid stored crash-shield report as an instruments request.
                            ArrayList<GraphRequest> requests = new ArrayList<>();
                            for (File reportFile : reportFiles) {
                                ShieldReport report = ShieldReport.Companion.fromFile(reportFile);
                                if (report.isValid()) {
                                    JSONObject payload = new JSONObject();
                                    // A JSON failure drops only that report, and the loop
                                    // continues with the next file.
                                    try {
                                        payload.put("crash_shield", report.toString());
                                        GraphRequest.c_2 requestFactory = GraphRequest.k;
                                        FacebookSdk facebookSdk = FacebookSdk.INSTANCE;
                                        // With an application ID of 123, for example, the path
                                        // becomes "123/instruments".
                                        String path = String.format("%s/instruments", Arrays.copyOf(new Object[]{FacebookSdk.getApplicationId()}, 1));
                                        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
                                        // Each request gets its own ShieldReportCallback, which
                                        // holds the report that request sends.
                                        requests.add(requestFactory.j(null, path, payload, new ShieldReportCallback(report)));
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }
                            // No batch is sent when no file held a valid report.
                            if (!requests.isEmpty()) {
                                StreamLoadEvent batch = new StreamLoadEvent(requests);
                                GraphRequest.k.d(batch);
                            }
                        }
                        FensaTix fensaTix = FensaTix.INSTANCE;
                        FensaTix.enabled = true;
                    }
                    com.facebook.internal.m_2 featureManager2 = com.facebook.internal.m_2.a;
                    com.facebook.internal.m_2.c(com.facebook.internal.m_2.b_2.ThreadCheck);
                    return;
                }
                return;
        }
    }

    @Override
    public void e(TabLayout.f_2 tab, int position) {
        switch (this.kind) {
            case 9:
                IabCreditsFragment.Companion companion = IabCreditsFragment.Companion;
                return;
            default:
                PropertyRef<Object>[] properties = OtherProfileFragment.delegatedProperties;
                return;
        }
    }

    @Override
    public void execute(io.realm.Realm realm) {
        realm.checkIfValid();
        // realm.checkIfValid() runs first, then every class in the schema is cleared.
        realm.deleteAll();
    }

    @Override
    public void onSuccess(Object value) {
        // The success value must be the token String: another type fails the cast, and null fails
        // the not-null check before anything is saved.
        String token = (String) value;
        FirebaseTokenHandler firebaseTokenHandler = FirebaseTokenHandler.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(token, "token");
        // The token is saved before registration, so it stays stored even if registerToken throws.
        firebaseTokenHandler.saveToken(token);
        firebaseTokenHandler.registerToken(token);
    }

    @Override
    public void onSignal(Signal signal) {
        int initialValue = ConfigDefaults.initialValue;
    }
}
