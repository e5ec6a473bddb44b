package app.main.background;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.dialogs.ReportDialogs;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.DejavuFirstWinkDialogAction;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmObject;

import kotlin.jvm.internal.Intrinsics;

import model.EncounterPlaceholder;

import text.StringFormatter;

/**
 * Realm transaction run when a user is removed. It passes the stored item and its dejavu to RealmObject.deleteFromRealm,
 * then shows the success message and reloads the adapter.
 */
public final class DejavuRemoveUserTransaction implements Realm.Transaction {
    public final DejavuAdapter dejavuAdapter;
    public final String firstname;
    public final DejavuAdapter.ViewHolderDejavu holder;
    public final ModelHyperItemBase item;
    public final int userId;

    public DejavuRemoveUserTransaction(ModelHyperItemBase modelHyperItemBase, DejavuAdapter dejavuAdapter, int i, DejavuAdapter.ViewHolderDejavu viewHolderDejavu, String str) {
        this.item = modelHyperItemBase;
        this.dejavuAdapter = dejavuAdapter;
        this.userId = i;
        this.holder = viewHolderDejavu;
        this.firstname = str;
    }

    @Override
    public final void execute(Realm realm) {
        ModelHyperItemBase modelHyperItemBase = this.item;
        DejavuAdapter dejavuAdapter = this.dejavuAdapter;
        int i = this.userId;
        DejavuAdapter.ViewHolderDejavu viewHolderDejavu = this.holder;
        String str = this.firstname;
        ModelHyperDejavu dejavu;
        Intrinsics.checkNotNullParameter(modelHyperItemBase, "$item");
        Intrinsics.checkNotNullParameter(dejavuAdapter, "this$0");
        Intrinsics.checkNotNullParameter(viewHolderDejavu, "this$1");
        Intrinsics.checkNotNullParameter(str, "$firstname");
        // A placeholder must carry a dejavu, and checkNotNull throws otherwise. The dejavu goes to
        // RealmObject.deleteFromRealm before its item.
        if (modelHyperItemBase instanceof EncounterPlaceholder) {
            dejavu = modelHyperItemBase.getDejavu();
            Intrinsics.checkNotNull(dejavu);
            RealmObject.deleteFromRealm(dejavu);
            RealmObject.deleteFromRealm(modelHyperItemBase);
        } else {
            // Otherwise the item is looked up by dejavu.user_id equal to userId. If no item is
            // found, RealmObject.deleteFromRealm is not called, but the message and reload still run.
            RealmQuery query = dejavuAdapter.realm2.where(ModelHyperItemBase.class);
            query.equalTo("dejavu.user_id", i);
            ModelHyperItemBase modelHyperItemBase2 = (ModelHyperItemBase) query.findFirst();
            if (modelHyperItemBase2 != null) {
                // Unlike the placeholder case, a missing dejavu here is allowed and skipped.
                if (modelHyperItemBase2.getDejavu() != null) {
                    dejavu = modelHyperItemBase2.getDejavu();
                    Intrinsics.checkNotNull(dejavu);
                    RealmObject.deleteFromRealm(dejavu);
                }
                RealmObject.deleteFromRealm(modelHyperItemBase2);
            }
        }
        // firstname fills the single format argument of stream_remove_user_success. The dialog and
        // reload run inside the transaction callback.
        String message = StringFormatter.format(new Object[]{str}, 1, dejavuAdapter.activity.getResources(), R.string.stream_remove_user_success, "resources.getString(id, *formatArgs)");
        ReportDialogs.show(viewHolderDejavu.adapter.activity, message, new DejavuFirstWinkDialogAction(false, viewHolderDejavu, viewHolderDejavu.adapter));
        dejavuAdapter.reloadData(false);
    }
}
