/*
 * Serves two unrelated callbacks through the same three untyped fields, whose meaning depends on
 * which method runs. As a task continuation, then stores a new messaging token in shared
 * preferences under a key built from the store key and scope name. If the token differs from the
 * cached one and the app is the default app, it broadcasts a NEW_TOKEN intent, then returns a
 * completed task holding the token. As a Realm transaction, execute clears the area flag on a
 * dejavu relation and passes the item's adapter position to h.
 */
package app.tasks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.main.DejavuAdapter;

import java.util.AbstractList;

public final class TokenRefreshContinuation implements SuccessContinuation, io.realm.Realm.Transaction {
    /**
     * Holds FirebaseMessaging for then or ModelHyperDejavu for execute; the next two fields switch
     * roles in the same way, so the constructor arguments must match the callback used.
     */
    public final Object scope;
    public final Object messaging;
    public final Object cachedInfo;


    public TokenRefreshContinuation(Object scope, Object messaging, Object cachedInfo) {
        this.scope = scope;
        this.messaging = messaging;
        this.cachedInfo = cachedInfo;
    }

    @Override
    public Task then(Object instanceId) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.scope;
        String scopeName = (String) this.messaging;
        com.google.firebase.messaging.a_2.a_3 cachedToken = (com.google.firebase.messaging.a_2.a_3) this.cachedInfo;
        String token = (String) instanceId;
        com.google.firebase.messaging.a_2 store = FirebaseMessaging.c(firebaseMessaging.d);
        String storeKey = firebaseMessaging.d();
        String tokenInfo = firebaseMessaging.i.a();
        // Locking on the store object serializes this write with any other code synchronized on
        // the same store.
        synchronized (store) {
            // The encoded value includes the current time; a null result skips the write, leaving
            // any previously stored value in place.
            String encoded = com.google.firebase.messaging.a_2.a_3.a(token, tokenInfo, System.currentTimeMillis());
            if (encoded != null) {
                SharedPreferences.Editor editor = store.a.edit();
                editor.putString(store.a(storeKey, scopeName), encoded);
                // commit writes synchronously, so the value is saved before the lock is released.
                editor.commit();
            }
        }
        // Only a changed token is announced, and only for the default app
        if (cachedToken == null || !token.equals(cachedToken.a)) {
            y6.d_2 app = firebaseMessaging.a;
            app.a();
            if ("[DEFAULT]".equals(app.b)) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    StringBuilder builder = new StringBuilder("Invoking onNewToken for app: ");
                    y6.d_2 currentApp = firebaseMessaging.a;
                    currentApp.a();
                    Log.d("FirebaseMessaging", builder.append(currentApp.b).toString());
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new x7.n_2(firebaseMessaging.d).b(intent);
            }
        }
        // The token is returned unchanged as an already completed task, so the chain continues
        // even when nothing was written.
        return Tasks.forResult(token);
    }

    @Override
    public void execute(io.realm.Realm realm) {
        final ModelHyperDejavu relation = (ModelHyperDejavu) scope;
        DejavuAdapter this$0 = (DejavuAdapter) messaging;
        final ModelHyperItemBase item = (ModelHyperItemBase) cachedInfo;
        relation.setArea(false);
        AbstractList items = this$0.items;
        // indexOf returns -1 for an absent item, giving position -1, or 0 with a profile picture.
        int index = items.indexOf(item);
        // The profile picture occupies the first position, so an item at list index 2 becomes
        // position 3.
        this$0.h(index + (this$0.hasProfilePicture() ? 1 : 0));
    }


}
