/*
 * Event listener that, on each event, calls g on the FirebaseMessaging instance held by
 * messagingHolder, but only when the holder's b check returns true.
 */
package app.tasks;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingStateListener implements n7.b_2 {
    public final FirebaseMessaging.a_2 messagingHolder;

    public MessagingStateListener(FirebaseMessaging.a_2 messagingHolder) {
        this.messagingHolder = messagingHolder;
    }

    @Override
    public final void a(n7.a_2 event) {
        if (messagingHolder.b()) messagingHolder.this$0.g();
    }
}
