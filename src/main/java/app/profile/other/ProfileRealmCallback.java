/*
 * Runs one of two writes on OtherProfileFragment's data as a Realm transaction, chosen by the
 * action code given at construction. Code 0 marks the fragment's dejavu as having a direct
 * message. Any other code finds the first hyper item whose dejavu.user_id equals the fragment's
 * profile id, shows a toast naming that user, and deletes the dejavu and the item. The delete path
 * queries the fragment's own realm field, not the realm passed to execute.
 */
package app.profile.other;

import android.content.Context;

import app.core.ToastFactory;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmObject;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileRealmCallback implements Realm.Transaction {
    public final int action;
    public final OtherProfileFragment fragment;

    public ProfileRealmCallback(OtherProfileFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void execute(Realm realm) {
        // Only 0 is matched; any other value, for example 1, takes the delete branch.
        switch (action) {
            case 0: {
                OtherProfileFragment fragment = this.fragment;
                kotlin.reflect.KProperty<Object>[] properties = null;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ModelHyperDejavu dejavu = fragment.getDejavu();
                // Throws when the fragment has no dejavu, so the flag is only ever set on an
                // existing record.
                Intrinsics.checkNotNull(dejavu);
                dejavu.setDirectmessage(true);
                break;
            }
            default: {
                final OtherProfileFragment of = this.fragment;
                kotlin.reflect.KProperty<Object>[] properties = null;
                Intrinsics.checkNotNullParameter(of, "this$0");
                final Realm fragmentRealm = of.realm;
                // The fragment's realm must be set before this runs; otherwise the Kotlin
                // uninitialised-property exception is thrown and nothing is deleted.
                if (fragmentRealm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                    throw null;
                } else {
                    final RealmQuery query = fragmentRealm.where(ModelHyperItemBase.class);
                    query.equalTo("dejavu.user_id", of.getProfileId());
                    final ModelHyperItemBase second = (ModelHyperItemBase) query.findFirst();
                    // findFirst gives null when no item matches, and then nothing is shown or
                    // deleted.
                    if (second != null) {
                        if (second.getDejavu() != null) {
                            // The first name is read for the message before RealmObject.deleteFromRealm is called on the
                            // dejavu and then on the item.
                            Object[] formatArgs = new Object[1];
                            ModelHyperDejavu dejavu = second.getDejavu();
                            Intrinsics.checkNotNull(dejavu);
                            formatArgs[0] = dejavu.getFirstname();
                            final Context context = of.getContext();
                            Intrinsics.checkNotNull(context);
                            Object[] copiedArgs = Arrays.copyOf(formatArgs, 1);
                            String message = context.getResources()
                                    .getString(R.string.stream_remove_user_success, Arrays.copyOf(copiedArgs, copiedArgs.length));
                            Intrinsics.checkNotNullExpressionValue(message, "resources.getString(id, *formatArgs)");
                            // The toast is shown inside the transaction, before either delete
                            // runs.
                            ToastFactory.makeToast(0, message).show();
                            ModelHyperDejavu removedDejavu = second.getDejavu();
                            Intrinsics.checkNotNull(removedDejavu);
                            RealmObject.deleteFromRealm(removedDejavu);
                        }
                        // The item is deleted whether or not it had a dejavu.
                        RealmObject.deleteFromRealm(second);
                    }
                    break;
                }
            }
        }
    }
}
