/*
 * Runs one of two tasks behind Callable, chosen by kind. Kind 0 delegates to FacebookSdk.d. Any
 * other kind turns entries from a shared controller's storage into a compressed, Base64-encoded
 * JSON string. That path locks the controller, reads the entries with c(), calls b() on the
 * storage, and serialises each entry's agent and dates under "heartbeats" together with version
 * "2".
 */
package app.adapters;

import android.util.Base64OutputStream;

import com.facebook.FacebookSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatCallable implements Callable {

    public final Object source;

    // Selects which of the merged task bodies runs.
    public final int kind;

    public HeartbeatCallable(final Object source, final int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.kind) {
            default: {
                final o7.e_2 controller = (o7.e_2)this.source;
                // Holding the controller's monitor keeps the read by c() and the following b()
                // call together, as seen by any other code synchronized on the same controller.
                synchronized (controller) {
                    final o7.j_2 storage = controller.a.get();
                    final List<o7.k_2> results = storage.c();
                    storage.b();
                    final JSONArray jsonArray = new JSONArray();
                    for (int n = 0; n < results.size(); ++n) {
                        final o7.k_2 result = results.get(n);
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("agent", (Object)result.b());
                        jsonObject.put("dates", (Object)new JSONArray(result.a()));
                        jsonArray.put((Object)jsonObject);
                    }
                    final JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("heartbeats", (Object)jsonArray);
                    jsonObject2.put("version", (Object)"2");
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Base64 flags 11: URL-safe, no padding, no line wrapping; the payload is GZIP-compressed JSON.
                    try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11)) {
                        // GZIP writes into the Base64 stream, so the resources close inner first.
                        // The GZIP trailer is flushed into Base64, and then Base64 flushes its
                        // last bytes. Reading the buffer before both closes would give truncated
                        // output.
                        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
                            gzipOutputStream.write(jsonObject2.toString().getBytes("UTF-8"));
                        }
                    }
                    // Base64 output is ASCII, so decoding the buffer as UTF-8 returns the encoded
                    // text unchanged.
                    return byteArrayOutputStream.toString("UTF-8");
                }
            }
            case 0: {
                return FacebookSdk.d((FacebookSdk.b_2)this.source);
            }
        }
    }
}
