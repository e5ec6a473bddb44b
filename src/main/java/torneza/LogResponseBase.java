/*
 * Reads a JSON object from the reader and builds a LogResponse from the first
 * nextRequestWaitMillis field. Other fields are skipped, and the value may be a JSON string or a
 * number. If the field is absent it fails with an IOException, and the JsonReader is closed on
 * every path. Any failure, checked or not, is rethrown without being wrapped.
 */
package torneza;

import android.util.JsonReader;
import android.util.JsonToken;

import com.google.auto.value.AutoValue;

import java.io.BufferedReader;
import java.io.IOException;

@AutoValue
public abstract class LogResponseBase {
    public static LogResponse parse(BufferedReader reader) {
        try {
            JsonReader json = new JsonReader(reader);

            try {
                json.beginObject();
                while (json.hasNext()) {
                    if (json.nextName().equals("nextRequestWaitMillis")) {
                        JsonToken peek = json.peek();
                        // Accepts the number written as a string, so "1500" and 1500 both give a
                        // 1500 ms wait.
                        if (peek == JsonToken.STRING) {
                            return new LogResponse(Long.parseLong(json.nextString()));
                        }
                        return new LogResponse(json.nextLong());
                    }
                    json.skipValue();
                }
                // Reached only after every field in the object has been skipped without finding
                // the wait value.
                throw new IOException("Response is missing nextRequestWaitMillis field.");
            } finally {
                json.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public abstract long getNextRequestWaitMillis();

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
