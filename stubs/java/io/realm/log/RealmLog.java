// Stand-in for io.realm.log.RealmLog (in-memory Realm stand-in, see io/realm/RealmStore.java), because
// the real Realm can't run under Robolectric: warn logs a formatted warning to logcat.
package io.realm.log;

import android.util.Log;

public final class RealmLog {
    private RealmLog() {}

    public static void warn(String message, Object... args) { Log.w("REALM_JAVA", String.format(message, args)); }
}
