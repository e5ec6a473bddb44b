/*
 * Combines several callback bodies. The toggle callback d does the most work: for values other
 * than 0 and 1, enabling it installs a process-wide uncaught-exception handler and, when the
 * FensaTix feature check passes, batches stored crash reports into Graph requests and sends them
 * asynchronously. The cursor callback only tests whether any row exists. The context callback
 * reports the app's target SDK level as a string. The Realm transaction clears either the visitor
 * records or the whole database, depending on classId.
 */
package app.callbacks4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.j0_2;
import com.facebook.internal.k0_2;
import com.google.android.material.textfield.TextInputLayout;

import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.settings.SettingsFragment;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class FensaTixDispatcher implements com.facebook.internal.m_2.a_2, j5.r_2.a_2, TextInputLayout.f_2, g8.f_2.a_2,
        io.realm.Realm.Transaction {

    // Selects which of the merged callback bodies runs.
    public final int classId;

    public FensaTixDispatcher(int i) {
        this.classId = i;
    }

    @Override // j5.r_2.a_2
    public final Object apply(Object obj) {
        z4.b_2 storeField = j5.r_2.i;
        Cursor cursor = (Cursor) obj;
        // Only the row count is read; the cursor position is unchanged and the cursor is not
        // closed. It returns true for one or more rows.
        return Boolean.valueOf(cursor.getCount() > 0);
    }

    @Override // g8.f_2.a_2
    public final String b(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The level is given as a decimal string, so a target SDK of 33 gives "33". A null
        // ApplicationInfo gives an empty string.
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override // com.facebook.internal.m_2.a_2
    public final void d(boolean enabled) {
        // Value 0 forwards the flag to FacebookSdk.b, value 1 submits a task when the flag is
        // true, and any other value installs crash handling and uploads reports when the flag is
        // true.
        switch (this.classId) {
            case 0:
                FacebookSdk.b(enabled);
                break;
            case 1:
                if (enabled) {
                    h4.d_2 instance = h4.d_2.a;
                    if (!q4.a_2.b(h4.d_2.class)) {
                        try {
                            com.facebook.appevents.f_2 task = new com.facebook.appevents.f_2(1);
                            j0_2 utility = j0_2.a;
                            try {
                                // A failed submit is swallowed without logging, unlike other
                                // throwables in this branch, which go to q4.a_2.a.
                                FacebookSdk.getExecutor().execute(task);
                            } catch (Exception unused) {
                            }
                        } catch (Throwable th) {
                            q4.a_2.a(h4.d_2.class, th);
                        }
                    }
                }
                break;
            default:
                if (enabled) {
                    // Holding p4.b_2.b makes the check-and-install atomic, so concurrent enables
                    // install only one handler and later calls just log "Already enabled!".
                    synchronized (p4.b_2.b) {
                        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                            p4.b_2.a_2.a();
                        }
                        if (p4.b_2.d != null) {
                            Log.w(p4.b_2.c, "Already enabled!");
                        } else {
                            // The new handler receives the previous default handler, read before
                            // it is replaced.
                            p4.b_2.d = new p4.b_2(Thread.getDefaultUncaughtExceptionHandler());
                            Thread.setDefaultUncaughtExceptionHandler(p4.b_2.d);
                        }
                    }
                    com.facebook.internal.m_2 instance = com.facebook.internal.m_2.a;
                    // The report upload, ce.u_2.g and q4.a_2.b are set only when m_2.c is true for
                    // FensaTix.
                    if (com.facebook.internal.m_2.c(com.facebook.internal.m_2.b_2.FensaTix)) {
                        // ce.u_2.g is set before the upload conditions are checked, so it stays
                        // true even when auto-logging is off or j0_2.y() is true.
                        ce.u_2.g = true;
                        if (FacebookSdk.getAutoLogAppEventsEnabled() && !j0_2.y()) {
                            File reportDir = d1.d_2.e();
                            File[] files;
                            if (reportDir == null) {
                                files = new File[0];
                            } else {
                                files = reportDir.listFiles(new n4.d_2());
                                // Here an unreadable directory also falls back to an empty array
                                // instead of failing.
                                if (files == null) {
                                    files = new File[0];
                                }
                            }
                            ArrayList arrayList = new ArrayList();
                            int length = files.length;
                            int i = 0;
                            while (i < length) {
                                File file = files[i];
                                i++;
                                Intrinsics.checkNotNullParameter(file, "file");
                                n4.b_2 report = new n4.b_2(file);
                                // Only reports for which b() is true become requests. Each is
                                // posted as a "crash_shield" JSON field to "<app id>/instruments",
                                // so an app id of 123 gives the path "123/instruments", with an
                                // n4.a_2 callback bound to that report.
                                if (report.b()) {
                                    JSONObject jSONObject = new JSONObject();
                                    try {
                                        jSONObject.put("crash_shield", report.toString());
                                        String graphRequestField = GraphRequest.k;
                                        String format = String.format("%s/instruments", Arrays.copyOf(new Object[]{FacebookSdk.getApplicationId()}, 1));
                                        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                                        arrayList.add(GraphRequest.c_2.i(null, format, jSONObject, new n4.a_2(report, 0)));
                                    } catch (JSONException unused2) {
                                    }
                                }
                            }
                            // The batch is sent only when at least one request was built. It goes
                            // through k0_2.c first and is then run by an async task on the SDK
                            // executor, so this method returns before the upload finishes.
                            if (!arrayList.isEmpty()) {
                                x3.u_2 batch = new x3.u_2(arrayList);
                                String graphRequestField2 = GraphRequest.k;
                                k0_2.c(batch);
                                new x3.t_2(batch).executeOnExecutor(FacebookSdk.getExecutor(), new Void[0]);
                            }
                        }
                        // The flag is set once the upload has been started, not once it has
                        // finished, and also when the upload was skipped.
                        q4.a_2.b = true;
                    }
                    com.facebook.internal.m_2 instance2 = com.facebook.internal.m_2.a;
                    if (com.facebook.internal.m_2.c(com.facebook.internal.m_2.b_2.ThreadCheck)) {
                        // This branch only reads s4.a_2.a.
                        int threadCheck = s4.a_2.a;
                    }
                    break;
                }
                break;
        }
    }

    @Override // io.realm.Realm.Transaction
    public final void execute(io.realm.Realm realm) {
        // Value 8 deletes only the ModelRealmVisitor rows; every other value clears the whole
        // Realm.
        switch (this.classId) {
            case 8:
                dd.h_2<Object>[] kPropertyArr = SettingsFragment.propertyDelegates;
                Intrinsics.checkNotNullExpressionValue(realm, "it");
                realm.where(ModelRealmVisitor.class).findAll().deleteAllFromRealm();
                break;
            default:
                // f() is called before every class in the schema is cleared.
                realm.checkIfValid();
                // deleteAll removes the objects of every class in the schema, inside the caller's
                // transaction.
                realm.deleteAll();
                break;
        }
    }
}
