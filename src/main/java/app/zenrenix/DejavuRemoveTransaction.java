/*
 * Runs as a Realm write transaction that deletes an item together with its linked dejavu record.
 * It then reports success on the row's view holder and reloads the adapter. The message and the
 * reload follow whichever branch ran, even when nothing was found to delete.
 */
package app.zenrenix;

import androidx.appcompat.app.AppCompatActivity;

import db.ManagedProxy;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.main.DejavuAdapter;

import io.realm.Realm;
import io.realm.RealmObject;

import queryfilter.QueryFilters;

import app.events2.RealmQueries;

public final class DejavuRemoveTransaction implements Realm.Transaction {
    public final ModelHyperItemBase $item;
    public final DejavuAdapter this$0;
    public final int $userId;
    public final DejavuAdapter.ViewHolderDejavu this$1;
    public final String $firstname;

    @Override
    public final void execute(Realm transactionRealm) {
        ModelHyperDejavu dejavu;
        ModelHyperItemBase modelHyperItemBase = this.$item;
        DejavuAdapter this_run = this.this$0;
        DejavuAdapter.ViewHolderDejavu this_run2 = this.this$1;
        String firstname = this.$firstname;
        // items of this kind are deleted directly, any other is looked up by its user id first
        if (modelHyperItemBase instanceof ManagedProxy) {
            ModelHyperDejavu dejavu2 = modelHyperItemBase.getDejavu();
            RealmObject.deleteFromRealm(dejavu2);
            RealmObject.deleteFromRealm(modelHyperItemBase);
        } else {
            Realm realm = this_run.realm;
            // Otherwise the first stored item whose dejavu.user_id equals $userId is the target. A
            // null result leaves the data untouched, and a null dejavu skips only that one delete.
            ModelHyperItemBase modelHyperItemBase2 = (ModelHyperItemBase) QueryFilters.findFirstEqual(this.$userId,
                    RealmQueries.from(realm, realm, ModelHyperItemBase.class), "dejavu.user_id");
            if (modelHyperItemBase2 != null && (dejavu = modelHyperItemBase2.getDejavu()) != null) {
                RealmObject.deleteFromRealm(dejavu);
            }
            if (modelHyperItemBase2 != null) {
                RealmObject.deleteFromRealm(modelHyperItemBase2);
            }
        }
        AppCompatActivity activity = this_run.activity;
        // The success text is the string resource formatted with the removed user's first name.
        String string = activity.getResources().getString(R.string.stream_remove_user_success, firstname);
        this_run2.showMessage(string, false);
        this_run.reloadData(false);
    }

    public DejavuRemoveTransaction(ModelHyperItemBase modelHyperItemBase, DejavuAdapter dejavuAdapter, int userId, DejavuAdapter.ViewHolderDejavu viewHolderDejavu, String firstname) {
        this.$item = modelHyperItemBase;
        this.this$0 = dejavuAdapter;
        this.$userId = userId;
        this.this$1 = viewHolderDejavu;
        this.$firstname = firstname;
    }
}
