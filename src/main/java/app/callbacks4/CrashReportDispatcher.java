/*
 * Bundles callbacks from several SDK interfaces, and only the toggle callback d branches on
 * classId. The other callbacks are single-purpose adapters: they convert a crash report for the
 * sender, show a toast on a successful activity result, format a float as a rounded string, list a
 * registrar's components and derive a string from a context. The toggle's default branch collects
 * error report files, keeps the complete ones, sorts them, and passes at most 1000 of them as a
 * JSON array under "error_reports", along with a callback that holds the full list.
 */
package app.callbacks4;

import android.content.Context;

import androidx.activity.result.ActivityResult;

import com.facebook.FacebookSdk;
import com.facebook.internal.j0_2;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.chat.ChatFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class CrashReportDispatcher implements com.facebook.internal.m_2.a_2, j5.r_2.a_2, g8.f_2.a_2, l7.g_2, z4.e_2,
        androidx.activity.result.ActivityResultCallback, q6.c_2 {

    // Selects which of the merged callback bodies runs.
    public final int classId;

    public CrashReportDispatcher(int i) {
        this.classId = i;
    }

    @Override // z4.e_2
    public final Object apply(Object obj) {
        CrashlyticsReport crashlyticsReport = (CrashlyticsReport) obj;
        return DataTransportCrashlyticsReportSender.a(crashlyticsReport);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        dd.h_2<Object>[] kPropertyArr = ChatFragment.delegatedProperties;
        // A result code of -1 is Activity.RESULT_OK, so the toast appears only for a successful
        // result and other codes are ignored.
        if (((ActivityResult) obj).d == -1) {
            app.core.CommonExtensionsKt.showToast(R.string.fragment_conversation_msg_boosted, android.widget.Toast.LENGTH_SHORT);
        }
    }

    @Override // q6.c_2
    public final String f(float value) {
        // Kotlin's roundToInt rounds to the nearest integer with ties toward positive infinity, so
        // 2.5f gives "3", -2.5f gives "-2" and 2.4f gives "2". A NaN input throws
        // IllegalArgumentException.
        return String.valueOf(MathKt.roundToInt(value));
    }

    @Override // l7.g_2
    public final List a(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override // g8.f_2.a_2
    public final String b(Context context) {
        return FirebaseCommonRegistrar.a(context);
    }

    @Override // com.facebook.internal.m_2.a_2
    public final void d(boolean enabled) {
        // Value 0 forwards the flag to FacebookSdk.c, value 1 enables d4 when the flag is true,
        // and every other value uploads stored error reports.
        switch (this.classId) {
            case 0:
                FacebookSdk.c(enabled);
                break;
            case 1:
                if (enabled) {
                    d4.a_2 instance = d4.a_2.a;
                    if (!q4.a_2.b(d4.a_2.class)) {
                        try {
                            // The flag is set before a() is called, so a() already sees it as
                            // true.
                            d4.a_2.b = true;
                            d4.a_2.a.a();
                        } catch (Throwable th) {
                            q4.a_2.a(d4.a_2.class, th);
                        }
                    }
                }
                break;
            default:
                // The upload needs three things: the toggle on, auto-logging of app events on, and
                // j0_2.y() false.
                if (enabled && FacebookSdk.getAutoLogAppEventsEnabled() && !j0_2.y()) {
                    File reportDir = d1.d_2.e();
                    File[] files;
                    // A missing directory gives an empty array, so no report is built, but
                    // d1.d_2.m is still called with an empty JSONArray.
                    if (reportDir == null) {
                        files = new File[0];
                    } else {
                        files = reportDir.listFiles(new r4.c_2());
                        // listFiles returns null when the directory can't be read, and this check
                        // would then throw NullPointerException with the message shown.
                        Intrinsics.checkNotNullExpressionValue(files, "reportDir.listFiles { dir, name ->\n      name.matches(Regex(String.format(\"^%s[0-9]+.json$\", InstrumentUtility.ERROR_REPORT_PREFIX)))\n    }");
                    }
                    ArrayList arrayList = new ArrayList();
                    int length = files.length;
                    int i = 0;
                    while (i < length) {
                        File file = files[i];
                        i++;
                        r4.a_2 report = new r4.a_2(file);
                        // Reports whose b or c field is null are dropped before sorting.
                        if (report.b != null && report.c != null) {
                            arrayList.add(report);
                        }
                    }
                    // Sorting with r4.b_2 happens before the cap, so the 1000 reports sent are the
                    // first 1000 in that order. For example, with 1500 valid reports the array
                    // holds 1000 entries while the x3.r_2 callback still receives all 1500.
                    lc.l_2.R(arrayList, new r4.b_2());
                    JSONArray jSONArray = new JSONArray();
                    for (int index = 0; index < arrayList.size() && index < 1000; index++) {
                        jSONArray.put(arrayList.get(index));
                    }
                    d1.d_2.m("error_reports", jSONArray, new x3.r_2(arrayList, 1));
                }
                break;
        }
    }
}
