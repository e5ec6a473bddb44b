/*
 * Combines callbacks for several interfaces in one class, used through the shared SLOT_ instances
 * or through new ones built with a kind. Only apply() depends on the kind. It either advances a
 * Cursor or, for kind 2, lists the transport contexts that have events in the event store
 * database. d passes its flag to FacebookSdk.a. The remaining methods serve UI hooks: an activity
 * result that shows a message on success, a tab hook, and a label formatter for a float value.
 */
package app.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import de.tallator.bibflirt.ui.settings.SettingsFragment;

import java.util.ArrayList;

import app.dispatch.SQLiteEventStore;
import t4.AutoValue_TransportContext;
import t4.TransportContext;

public final class MultiCallback implements com.facebook.internal.m_2.a_2, FacebookSdk.a_2, SQLiteEventStore.Function, ActivityResultCallback, TabLayoutMediator.TabConfigurationStrategy, g6.c_2 {

    public static final MultiCallback SLOT_0 = new MultiCallback(0);

    public static final MultiCallback SLOT_1 = new MultiCallback(1);

    public static final MultiCallback SLOT_2 = new MultiCallback(2);

    public static final MultiCallback SLOT_3 = new MultiCallback(3);

    public static final MultiCallback SLOT_4 = new MultiCallback(4);

    public static final MultiCallback SLOT_5 = new MultiCallback(5);

    public static final MultiCallback SLOT_6 = new MultiCallback(6);

    // Selects which of the merged callback bodies runs in apply().
    public final int kind;

    public MultiCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object input) {
        final ActivityResult activityResult = (ActivityResult) input;
        final fc.i_2<Object>[] $$delegatedProperties = ChatFragment.bindingProperties;
        // -1 is the value of Activity.RESULT_OK, so any other result code, such as a cancel (0),
        // shows nothing.
        if (activityResult.f == -1) {
            j0.b_2.a(R.string.fragment_conversation_msg_boosted, "resources.getText(id)", 0);
        }
    }

    @Override
    public void onConfigureTab(final TabLayout.Tab tab, final int position) {
        final int defaultPage = DiscoveryPreferencesActivity.DEFAULT_PAGE;
    }

    @Override
    public String a(final float n) {
        final SettingsFragment.Companion companion = SettingsFragment.Companion;
        // The label is built from the int that p.b_2.l returns, not from the float itself.
        final int rounded = p.b_2.l(n);
        // Values from 55 up get a "+" suffix.
        if (rounded >= 55) {
            // An int of 60 returns com.google.android.gms.common.internal.a_2.b(60, "+"), while 54
            // falls through and returns "54".
            return com.google.android.gms.common.internal.a_2.b(rounded, "+");
        }
        return String.valueOf(rounded);
    }

    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            default: {
                // Kinds other than 2 step the cursor and return the boolean from moveToNext,
                // boxed.
                return ((Cursor)o).moveToNext();
            }
            case 2: {
                final SQLiteDatabase sqLiteDatabase = (SQLiteDatabase)o;
                final q4.b_2 k = SQLiteEventStore.k;
                // The join with events keeps only contexts that have at least one event, and
                // distinct removes the repeats that one row per event would produce. Tables with
                // no matching rows give an empty list.
                final Cursor rawQuery = sqLiteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    final ArrayList list = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        final TransportContext.Builder builder = TransportContext.a();
                        // Columns are read by position in the order of the SELECT: 1 is
                        // backend_name, 2 is priority and 3 is extras.
                        builder.b(rawQuery.getString(1));
                        builder.c(d5.a_2.b(rawQuery.getInt(2)));
                        final String string = rawQuery.getString(3);
                        byte[] decode;
                        // A null extras column stays null instead of being decoded; any other
                        // value is decoded with Base64 default flags.
                        if (string == null) {
                            decode = null;
                        }
                        else {
                            decode = Base64.decode(string, 0);
                        }
                        final AutoValue_TransportContext.Builder autoValueBuilder = (AutoValue_TransportContext.Builder) builder;
                        // Extras are set through the field of the generated builder rather than
                        // through the TransportContext.Builder interface, so this cast relies on
                        // TransportContext.a() returning that concrete builder.
                        autoValueBuilder.b = decode;
                        list.add(autoValueBuilder.a());
                    }
                    return list;
                }
                finally {
                    // The finally block closes the cursor even when reading or decoding a row
                    // throws.
                    rawQuery.close();
                }
            }
        }
    }

    @Override
    public final void d(final boolean b) {
        FacebookSdk.a(b);
    }
}
