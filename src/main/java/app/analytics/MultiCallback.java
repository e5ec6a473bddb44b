/*
 * Bundles several unrelated callbacks into one class whose behavior depends on the two stored
 * objects and, for the Realm transaction, also on kind. Each interface method casts first and
 * second to the types it expects, so whoever creates an instance must pair the right objects with
 * the interface it will be called through, or a ClassCastException follows. execute() records
 * items in a scheduler's store, onComplete attaches a downloaded file and dictionary to a task,
 * execute(Realm) writes chat or map data inside a transaction, and onMenuItemClick launches a
 * coroutine for a note menu action.
 */
package app.analytics;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelPusherData;
import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.chat.ModelChatMessage;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.ui.map.MapZoomActivity;
import de.tallator.bibflirt.ui.main.ZenreNixAdapter;
import de.tallator.bibflirt.ui.main.NoteMenuActionCoroutine;

import app.storage.SyncGuard;

import app.callbacks.MessageScheduler;
import app.core.AppContextHolder;
import app.download.FileDownloadTask;
import logging.AppLog;

import io.realm.Realm;
import io.realm.RealmModel;

import java.io.File;
import java.util.Arrays;

import app.async.ExceptionHandlers;
import androidx.lifecycle.LifecycleOwnerKt;
import de.tallator.bibflirt.utils.CoroutineLaunch;

public final class MultiCallback implements SyncGuard.GuardedBlock, FileDownloadTask.Callback, Realm.Transaction, PopupMenu.OnMenuItemClickListener {
    /**
     * Selects the branch of execute(Realm): 2 stores an incoming chat message, and any other value
     * stores a map entry. The other interface methods ignore it.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object execute() {
        // Hands the whole iterable to the scheduler's store while the guard runs this block; null
        // is returned because the block yields no value.
        MessageScheduler messageScheduler = (MessageScheduler) this.first;
        Iterable iterable = (Iterable) this.second;
        messageScheduler.store.record(iterable);
        return null;
    }

    @Override
    public final void onComplete(File file) {
        ModelRegistry.Task task = (ModelRegistry.Task) this.first;
        CompiledDictionary compiledDictionary = (CompiledDictionary) this.second;
        // Both fields are set before onReady runs, so that callback sees the dictionary and file
        // together. A task without onReady just keeps them.
        task.dictionary = compiledDictionary;
        task.file = file;
        Runnable runnable = task.onReady;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public final void execute(Realm realm) {
        switch (this.kind) {
            case 2:
                ModelPusherData modelPusherData = (ModelPusherData) this.first;
                ModelChat modelChat = (ModelChat) this.second;
                // The same text comparison drives two steps: marking the chat's identity as
                // revealed here, and replacing the message text below.
                if ("chat_partner_profilbild".equals(modelPusherData.getText())) {
                    modelChat.setIdentity_revealed(true);
                }
                // Created with default values; every field the chat shows is set below before the
                // message is stored.
                ModelChatMessage modelChatMessage = new ModelChatMessage(0, null, 0L, 0, null, false, false, 127, null);
                String text;
                // A revealed profile picture is shown as a localized message instead of the raw text.
                if ("chat_partner_profilbild".equals(modelPusherData.getText())) {
                    // The reveal string is formatted with one empty argument and then trimmed, so
                    // whitespace left at either end around the empty placeholder is removed.
                    Object[] objArr = {""};
                    Context context = AppContextHolder.getApplication();
                    Object[] formatArgs = Arrays.copyOf(objArr, 1);
                    String string = context.getResources()
                            .getString(R.string.fragment_conversation_reveal_message,
                            Arrays.copyOf(formatArgs, formatArgs.length));
                    text = kotlin.text.StringsKt.trim((CharSequence) string).toString();
                } else {
                    text = modelPusherData.getText();
                }
                Object[] logArgs = {text};
                AppLog.tree.debug("debug_pusher 1 %s", Arrays.copyOf(logArgs, 1));
                modelChatMessage.setText(text);
                modelChatMessage.setId(modelPusherData.getMessageId());
                modelChatMessage.setAuthor(modelPusherData.getSender());
                modelChatMessage.setAuthorPic(modelPusherData.getProfilePicturePath());
                modelChatMessage.setSeen(false);
                modelChatMessage.setTime(modelPusherData.getSent());
                // Only the managed copy returned by Realm is linked to the chat; the unmanaged
                // modelChatMessage is not used after this.
                RealmModel managedObject = realm.copyToRealmOrUpdate(modelChatMessage);
                ModelChatMessage savedMessage = (ModelChatMessage) managedObject;
                // The latest action is stored in whole seconds: for example 1,700,000,000,123 ms
                // becomes 1,700,000,000.
                modelChat.setLatest_action(System.currentTimeMillis() / 1000);
                modelChat.setLast_message(savedMessage);
                return;
            default:
                MapZoomActivity mapZoomActivity = (MapZoomActivity) this.first;
                ModelHyperDejavu modelHyperDejavu = (ModelHyperDejavu) this.second;
                // Uses the activity's realm field, not the realm passed in to this transaction.
                mapZoomActivity.realm.copyToRealmOrUpdate(modelHyperDejavu);
                return;
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ZenreNixAdapter zenreNixAdapter = (ZenreNixAdapter) this.first;
        ZenreNixAdapter.NoteViewHolder noteViewHolder = (ZenreNixAdapter.NoteViewHolder) this.second;
        // The coroutine runs in the lifecycle scope of the adapter's fragment, so it is bound to
        // that fragment's lifecycle; the click is reported as handled at once, before the menu
        // action finishes.
        CoroutineLaunch.launchWithDefaults(LifecycleOwnerKt.getLifecycleScope(zenreNixAdapter.fragment), ExceptionHandlers.DEFAULT, 0,
                new NoteMenuActionCoroutine(menuItem, noteViewHolder, null), 2);
        return true;
    }
}
