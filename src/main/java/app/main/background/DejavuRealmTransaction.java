/*
 * Realm transaction for one list item and its dejavu. When DejavuAdapter.isActionable accepts the
 * item, it calls setArea(true) on the dejavu and passes the item's adapter position to the
 * adapter's i method. It also writes 0 under the "area" key in the user preferences. Otherwise it
 * only shows the adapter's error toast.
 */
package app.main.background;

import android.content.SharedPreferences;

import api.Subscription;

import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.main.DejavuAdapter;

import io.realm.Realm;

import java.util.AbstractList;

import kotlin.jvm.internal.Intrinsics;

public final class DejavuRealmTransaction implements Realm.Transaction {
    public final DejavuAdapter adapter;
    public final ModelHyperDejavu dejavu;
    public final ModelHyperItemBase item;

    public DejavuRealmTransaction(DejavuAdapter dejavuAdapter, ModelHyperItemBase modelHyperItemBase, ModelHyperDejavu modelHyperDejavu) {
        this.adapter = dejavuAdapter;
        this.item = modelHyperItemBase;
        this.dejavu = modelHyperDejavu;
    }

    @Override
    public final void execute(Realm realm) {
        DejavuAdapter dejavuAdapter = this.adapter;
        ModelHyperItemBase modelHyperItemBase = this.item;
        ModelHyperDejavu modelHyperDejavu = this.dejavu;
        Intrinsics.checkNotNullParameter(dejavuAdapter, "this$0");
        Intrinsics.checkNotNullParameter(modelHyperDejavu, "$dejavu");
        if (DejavuAdapter.isActionable(modelHyperItemBase)) {
            modelHyperDejavu.setArea(true);
            AbstractList items = dejavuAdapter.items;
            Intrinsics.checkNotNull(items);
            // The position gains one when hasHeader is set, since the header holds slot 0: list
            // index 3 becomes 4. An item missing from items gives indexOf -1, which becomes 0 with
            // a header or stays -1 without one; checkNotNull above throws if items is null.
            int indexOf = items.indexOf(modelHyperItemBase);
            dejavuAdapter.i((dejavuAdapter.hasHeader ? 1 : 0) + indexOf);
            SharedPreferences.Editor edit = Subscription.getUserPrefs().edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putLong("area", 0L);
            // apply queues the preference write asynchronously rather than blocking like commit.
            edit.apply();
            return;
        }
        DejavuAdapter.showErrorToast();
    }
}
