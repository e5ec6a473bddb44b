/*
 * Turns a fetched notifications model into saved notification counts: when unread ids are present
 * it copies them into a set, takes the flirt count unless it is -1, resets winks to 0, saves the
 * counts and posts them to the default EventBus.
 */
package de.tallator.bibflirt.ui.base

import androidx.collection.ArraySet

import app.shared.core.events.NotificationCounts

import de.tallator.bibflirt.models.ModelNotifications

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * accept casts every value to ModelNotifications, so the type parameter must be that type, as it
 * is for the shared instance.
 */
class NotificationsConsumer<T> : Consumer<T> {
    companion object {

        val instance = NotificationsConsumer<ModelNotifications>()
    }

    override
    fun accept(arg0: T) {
        val model = arg0 as ModelNotifications
        val unreadIds = model.unread_ids
        if (unreadIds != null) {
            val flirts = model.flirts

            val unreadChatIds = ArraySet<String>()
            unreadChatIds.addAll(unreadIds)

            val counts = NotificationCounts.get()
            // -1 keeps the stored flirt count: saved 3 with new -1 stays 3, while new 5 replaces
            // it.
            if (flirts != -1) {
                counts.flirts = flirts
            }
            counts.winks = 0
            counts.unreadChatIds = unreadChatIds
            NotificationCounts.save(counts)
            EventBus.getDefault().f(counts)
        } else {
            // Without unread ids nothing is saved or posted; the values are only logged.
            Timber.d.c("unreadIds is null. flirts: %s, unread: %s", model.flirts, model.unread)
        }
    }
}
