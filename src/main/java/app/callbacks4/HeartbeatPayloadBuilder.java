/*
 * A Callable whose classId picks one of two jobs on the stored source object. Value 0 hands the
 * source to FacebookSdk.d. Any other value reads the stored heartbeat entries of a u7.d_2 owner
 * and returns them as GZIP-compressed, Base64-encoded JSON text. The source must be of the type
 * its branch casts to, or call throws ClassCastException.
 */
package app.callbacks4;

import android.util.Base64OutputStream;

import com.facebook.FacebookSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatPayloadBuilder implements Callable {

    // Selects which of the merged callback bodies runs.
    public final int classId;

    /**
     * The type expected here depends on classId: FacebookSdk.b_2 for 0 and u7.d_2 otherwise.
     */
    public final Object source;

    public HeartbeatPayloadBuilder(Object obj, int i) {
        this.classId = i;
        this.source = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException, JSONException {
        switch (this.classId) {
            case 0:
                return FacebookSdk.d((FacebookSdk.b_2) this.source);
            default:
                u7.d_2 owner = (u7.d_2) this.source;
                // Holding the owner's monitor keeps c() and the b() call that follows together, so
                // another thread locking the owner can't run in between.
                synchronized (owner) {
                    u7.h_2 storage = owner.a.get();
                    ArrayList arrayList = storage.c();
                    storage.b();
                    JSONArray jSONArray = new JSONArray();
                    for (int index = 0; index < arrayList.size(); index++) {
                        u7.i_2 entry = (u7.i_2) arrayList.get(index);
                        JSONObject jSONObject = new JSONObject();
                        // Each entry becomes {"agent": ..., "dates": [...]}, and an empty list
                        // still gives {"heartbeats":[],"version":"2"}.
                        jSONObject.put("agent", entry.b());
                        jSONObject.put("dates", new JSONArray(entry.a()));
                        jSONArray.put(jSONObject);
                    }
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("heartbeats", jSONArray);
                    jSONObject2.put("version", "2");
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The bytes flow from JSON text to UTF-8, then through GZIP into Base64 and
                    // into the buffer. The GZIP stream is closed before the Base64 stream so that
                    // the GZIP trailer and the final Base64 characters are flushed before the
                    // buffer is read.
                    Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);
                    try {
                        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(base64OutputStream);
                        try {
                            gZIPOutputStream.write(jSONObject2.toString().getBytes("UTF-8"));
                        } catch (Throwable th) {
                            try {
                                gZIPOutputStream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        gZIPOutputStream.close();
                    } catch (Throwable th3) {
                        try {
                            base64OutputStream.close();
                        } catch (Throwable th4) {
                            th3.addSuppressed(th4);
                        }
                        throw th3;
                    }
                    base64OutputStream.close();
                    // Base64 output is plain ASCII, so decoding it as UTF-8 returns the text
                    // unchanged.
                    return byteArrayOutputStream.toString("UTF-8");
                }
        }
    }
}
