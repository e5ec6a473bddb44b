/*
 * Groups several unrelated callback bodies in one class. The int given to the constructor picks
 * the branch in the Realm transaction and in the boolean toggle callback, and the cursor, tab and
 * activity-result callbacks ignore it. The cursor callback joins the column-0 blobs of the
 * remaining rows into one byte array in two passes. The transaction deletes stored items, either
 * filtered by type or all visitor records. The toggle either forwards the flag to FacebookSdk.e
 * or, when enabled, submits a background task to the SDK executor.
 */
package app.callbacks4;

import android.database.Cursor;

import com.facebook.FacebookSdk;
import com.facebook.internal.j0_2;
import com.google.android.material.tabs.TabLayout;

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.payments.IabCreditsFragment;
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;

import app.core.UtilsKt;
import app.event.ImageLoaders;

import io.realm.RealmQuery;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class BlobMergeDispatcher implements com.facebook.internal.m_2.a_2, j5.r_2.a_2, io.realm.Realm.Transaction,
        com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy, androidx.activity.result.ActivityResultCallback {

    // Selects which of the merged callback bodies runs.
    public final int classId;

    /**
     * The branch is fixed at construction, so one instance always runs the same body; 0 and 3 have
     * their own branches and every other value falls to the defaults.
     */
    public BlobMergeDispatcher(int i) {
        this.classId = i;
    }

    @Override // j5.r_2.a_2
    public final Object apply(Object obj) {
        z4.b_2 storeField = j5.r_2.i;
        Cursor cursor = (Cursor) obj;
        ArrayList arrayList = new ArrayList();
        int totalLength = 0;
        // The first pass keeps each blob and sums the lengths so the result can be allocated once
        // at its exact size; for example, rows of 3 and 5 bytes give an 8-byte array, and a cursor
        // with no rows left gives a zero-length array. The cursor is not closed here.
        while (cursor.moveToNext()) {
            byte[] blob = cursor.getBlob(0);
            arrayList.add(blob);
            totalLength += blob.length;
        }
        byte[] merged = new byte[totalLength];
        int offset = 0;
        // The second pass copies the chunks in row order, moving the offset on by each chunk's
        // length; with 3 and 5 bytes, the first chunk fills indexes 0 to 2 and the second fills 3
        // to 7.
        for (int index = 0; index < arrayList.size(); index++) {
            byte[] chunk = (byte[]) arrayList.get(index);
            System.arraycopy(chunk, 0, merged, offset, chunk.length);
            offset += chunk.length;
        }
        return merged;
    }

    @Override // TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        // The tab is left unchanged; the body only reads a static array.
        kotlin.reflect.KProperty<Object>[] kPropertyArr = IabCreditsFragment.propertyDelegates;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        // The result is cast to Boolean and unboxed and then discarded, so a null result throws
        // NullPointerException and a non-Boolean result throws ClassCastException.
        kotlin.reflect.KProperty<Object>[] kPropertyArr = UtilsKt.properties;
        ((Boolean) obj).booleanValue();
    }

    @Override // io.realm.Realm.Transaction
    public final void execute(io.realm.Realm realm) {
        // This runs inside a transaction supplied by Realm. Value 3 deletes the ModelHyperItemBase
        // rows filtered on "type" against the two strings, and any other value deletes every
        // ModelRealmVisitor row.
        switch (this.classId) {
            case 3:
                String[] strArr = {"fb_native_ad_notes", "spotted_notes_ad"};
                Intrinsics.checkNotNullExpressionValue(realm, "realm");
                RealmQuery realmQuery = realm.where(ModelHyperItemBase.class);
                ImageLoaders.N(realmQuery, "type", strArr);
                realmQuery.findAll().deleteAllFromRealm();
                break;
            default:
                int prefsType = DiscoveryPreferencesActivity.PREFS_TYPE_PEOPLE;
                Intrinsics.checkNotNullExpressionValue(realm, "it");
                realm.where(ModelRealmVisitor.class).findAll().deleteAllFromRealm();
                break;
        }
    }

    @Override // com.facebook.internal.m_2.a_2
    public final void d(boolean enabled) {
        // Value 0 passes the flag straight to FacebookSdk.e; any other value acts only when the
        // flag is true.
        switch (this.classId) {
            case 0:
                FacebookSdk.e(enabled);
                break;
            default:
                if (enabled) {
                    z3.a_2 instance = z3.a_2.a;
                    // The work is skipped when q4.a_2.b returns true for the z3 class, and any
                    // throwable goes to q4.a_2.a instead of propagating.
                    if (!q4.a_2.b(z3.a_2.class)) {
                        try {
                            try {
                                FacebookSdk.getExecutor().execute(new com.facebook.appevents.b_2(2));
                            } catch (Exception e) {
                                // A failed submit is handed to j0_2.E together with z3.a_2.b, so
                                // it never reaches the outer Throwable handler.
                                j0_2 utility = j0_2.a;
                                j0_2.E(z3.a_2.b, e);
                            }
                        } catch (Throwable th) {
                            q4.a_2.a(z3.a_2.class, th);
                        }
                    }
                }
                break;
        }
    }
}
