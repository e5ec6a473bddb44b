/*
 * Bundles several unrelated SDK callbacks into one class, and the int passed to the constructor
 * picks the behaviour; the seven shared SLOT_ instances cover kinds 0 to 6. apply forwards a crash
 * report to the data-transport sender, b maps a Context to a device form-factor label, c ignores
 * failures, and d reacts to a boolean flag with one of four bodies chosen by kind. In d, kinds 0,
 * 1 and 2 change SDK state, while every other kind gathers files from a directory into a JSON
 * array and passes it under the key "error_reports" to f4.e_2.f.
 */
package app.adapters;

import android.content.Context;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class ActionAdapter implements com.facebook.internal.m_2.a_2, q4.h_2, z7.f_2.a_2, q4.e_2 {

    public static final ActionAdapter SLOT_0 = new ActionAdapter(0);

    public static final ActionAdapter SLOT_1 = new ActionAdapter(1);

    public static final ActionAdapter SLOT_2 = new ActionAdapter(2);

    public static final ActionAdapter SLOT_3 = new ActionAdapter(3);

    public static final ActionAdapter SLOT_4 = new ActionAdapter(4);

    public static final ActionAdapter SLOT_5 = new ActionAdapter(5);

    public static final ActionAdapter SLOT_6 = new ActionAdapter(6);

    // Selects which of the merged callback bodies runs in d().
    public final int kind;

    public ActionAdapter(int n) {
        this.kind = n;
    }

    @Override
    public Object apply(final Object o) {
        // The cast is unchecked, so any argument that is not a CrashlyticsReport throws
        // ClassCastException.
        return DataTransportCrashlyticsReportSender.a((CrashlyticsReport)o);
    }

    @Override
    public final void c(final Exception ex) {
    }

    @Override
    public final void d(final boolean b) {
        switch (this.kind) {
            // Runs for kinds 3 to 6 and any other value not matched below. Nothing happens unless
            // the flag is true, automatic event logging is enabled and
            // com.facebook.internal.e0_2.B() returns false.
            default: {
                if (b && FacebookSdk.getAutoLogAppEventsEnabled() && !com.facebook.internal.e0_2.B()) {
                    final File reportDir = f4.e_2.b();
                    File[] files;
                    // A null directory yields an empty array rather than an exception, so the
                    // upload call below still runs, with an empty JSON array.
                    if (reportDir == null) {
                        files = new File[0];
                    }
                    else {
                        // Only files accepted by the filter j4.b_2.a are listed, and the result is
                        // required to be non-null.
                        files = reportDir.listFiles(j4.b_2.a);
                        Intrinsics.checkNotNullExpressionValue(files, "reportDir.listFiles { dir, name ->\n      name.matches(Regex(String.format(\"^%s[0-9]+.json$\", InstrumentUtility.ERROR_REPORT_PREFIX)))\n    }");
                    }
                    final ArrayList list = new ArrayList();
                    for (int length = files.length, i = 0; i < length; ++i) {
                        final j4.a_2 report = new j4.a_2(files[i]);
                        boolean valid;
                        // Only reports whose b and c fields are both non-null are kept.
                        if (report.b != null && report.c != null) {
                            valid = true;
                        }
                        else {
                            valid = false;
                        }
                        if (valid) {
                            list.add(report);
                        }
                    }
                    // This call runs before the cap below, so the order it leaves decides which
                    // 1000 entries go into the array.
                    nb.k_2.J(list, j4.c_2.a);
                    final JSONArray jsonArray = new JSONArray();
                    // The array is capped at 1000 entries. For 1500 kept reports, indexes 0 to 999
                    // are sent, yet the full list of 1500 is still handed to the UploadCallback.
                    for (int n = 0; n < list.size() && n < 1000; ++n) {
                        jsonArray.put(list.get(n));
                    }
                    f4.e_2.f("error_reports", jsonArray, new UploadCallback(list, 1));
                    return;
                }
                return;
            }
            // Copies the flag into t3.c_2.f. Both branches run only when i4.a_2.b(t3.c_2.class)
            // returns false, and any Throwable is handed to i4.a_2.a instead of escaping.
            case 2: {
                final y3.d_2 instance = y3.d_2.a;
                if (b) {
                    final t3.c_2 manager = t3.c_2.a;
                    if (!i4.a_2.b(t3.c_2.class)) {
                        try {
                            t3.c_2.f.set(true);
                        }
                        catch (Throwable e) {
                            i4.a_2.a(e, t3.c_2.class);
                        }
                    }
                }
                else {
                    final t3.c_2 manager = t3.c_2.a;
                    if (!i4.a_2.b(t3.c_2.class)) {
                        try {
                            t3.c_2.f.set(false);
                        }
                        catch (Throwable e) {
                            i4.a_2.a(e, t3.c_2.class);
                        }
                    }
                }
                return;
            }
            case 1: {
                // Only a true flag has an effect: it sets v3.a_2.b and then calls a() on the
                // shared instance. A false flag leaves both untouched.
                if (b) {
                    final v3.a_2 instance = v3.a_2.a;
                    if (!i4.a_2.b(v3.a_2.class)) {
                        try {
                            v3.a_2.b = true;
                            instance.a();
                        }
                        catch (Throwable e) {
                            i4.a_2.a(e, v3.a_2.class);
                        }
                    }
                }
                return;
            }
            case 0: {
                FacebookSdk.c(b);
                return;
            }
        }
    }

    @Override
    public final String b(final Object o) {
        final Context context = (Context)o;
        String s = "";
        // The checks run in a fixed order and the first match wins, so a device declaring both the
        // television and watch features reports "tv". With no match the result stays an empty
        // string.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            s = "tv";
        }
        else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            s = "watch";
        }
        else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            s = "auto";
        }
        else if (Build.VERSION.SDK_INT >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            s = "embedded";
        }
        return s;
    }
}
