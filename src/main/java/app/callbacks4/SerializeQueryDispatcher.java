/*
 * Bundles callbacks for a SQL mapping function, an encoder function, a boolean toggle and a Realm
 * transaction. classId picks between two bodies in apply and three in the toggle. The SQL branch
 * lists the transport contexts that have pending events, and the other branch serializes a value
 * to bytes with a shared encoder. The transaction always deletes one type of stored item, whatever
 * classId is.
 */
package app.callbacks4;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.FacebookSdk;

import app.startup.ComponentDispatcher;

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;

import io.realm.RealmQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class SerializeQueryDispatcher implements com.facebook.internal.m_2.a_2, j5.r_2.a_2, z4.e_2, io.realm.Realm.Transaction {

    // Selects which of the merged callback bodies runs.
    public final int classId;

    public SerializeQueryDispatcher(int i) {
        this.classId = i;
    }

    @Override // j5.r_2.a_2
    public final Object apply(Object obj) {
        // Value 3 treats the argument as a database and runs the query; any other value treats it
        // as an f8.b_2 to encode.
        switch (this.classId) {
            case 3:
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
                z4.b_2 storeField = j5.r_2.i;
                ComponentDispatcher componentDispatcher = new ComponentDispatcher(4);
                // The join keeps only contexts with at least one event, and distinct turns a
                // context with many events into a single row. The rows are then mapped by j5.r_2.x
                // with ComponentDispatcher(4).
                return (List) j5.r_2.x(sQLiteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), componentDispatcher);
            default:
                f8.b_2 value = (f8.b_2) obj;
                // These getClass() calls act as null checks, so a null value or encoder throws
                // NullPointerException before any encoding starts.
                value.getClass();
                s7.h_2 encoder = e8.w_2.a;
                encoder.getClass();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // An IOException is ignored, and whatever bytes were written before it,
                    // possibly none, are returned.
                    encoder.a(value, byteArrayOutputStream);
                } catch (IOException unused) {
                }
                return byteArrayOutputStream.toByteArray();
        }
    }

    @Override // com.facebook.internal.m_2.a_2
    public final void d(boolean enabled) {
        // Value 0 forwards the flag to FacebookSdk.g, value 1 enables j4 when the flag is true,
        // and every other value stores the flag in b4.c_2.f.
        switch (this.classId) {
            case 0:
                FacebookSdk.g(enabled);
                break;
            case 1:
                if (enabled) {
                    j4.a_2 instance = j4.a_2.a;
                    if (!q4.a_2.b(j4.a_2.class)) {
                        try {
                            // The flag is set before b() runs, so b() already sees it as true.
                            j4.a_2.b = true;
                            j4.a_2.a.b();
                        } catch (Throwable th) {
                            q4.a_2.a(j4.a_2.class, th);
                        }
                    }
                }
                break;
            default:
                g4.d_2 owner = g4.d_2.a;
                // Both paths write the flag's own value into the atomic, false when disabled and
                // true when enabled, and each is skipped when q4.a_2.b returns true for b4.c_2.
                if (!enabled) {
                    b4.c_2 instance = b4.c_2.a;
                    if (!q4.a_2.b(b4.c_2.class)) {
                        try {
                            b4.c_2.f.set(false);
                        } catch (Throwable th2) {
                            q4.a_2.a(b4.c_2.class, th2);
                        }
                    }
                } else {
                    b4.c_2 instance = b4.c_2.a;
                    if (!q4.a_2.b(b4.c_2.class)) {
                        try {
                            b4.c_2.f.set(true);
                        } catch (Throwable th3) {
                            q4.a_2.a(b4.c_2.class, th3);
                        }
                    }
                }
                break;
        }
    }

    @Override // io.realm.Realm.Transaction
    public final void execute(io.realm.Realm realm) {
        Intrinsics.checkNotNullExpressionValue(realm, "realm");
        RealmQuery realmQuery = realm.where(ModelHyperItemBase.class);
        // The match is exact, so only rows whose type equals "fb_native_ad_dejavu" are deleted,
        // within the caller's transaction.
        realmQuery.equalTo("type", "fb_native_ad_dejavu");
        realmQuery.findAll().deleteAllFromRealm();
    }
}
