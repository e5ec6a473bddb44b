// Stand-in for io.realm.log.RealmLog (in-memory Realm stand-in, see io/realm/RealmStore.java), because
// the real Realm can't run under Robolectric. b and c are the minified names of RealmLog.warn that the
// app's code calls: a formatted warning to logcat.
package io.realm.log;

import android.util.Log;

public final class RealmLog {
    private RealmLog() {}

    public static void b(String message, Object... args) { Log.w("REALM_JAVA", String.format(message, args)); }
    public static void c(String message, Object... args) { Log.w("REALM_JAVA", String.format(message, args)); }
}
