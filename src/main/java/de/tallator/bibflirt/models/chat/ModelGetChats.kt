/*
 * Realm-stored result of a chat list request: a page of chats, a flag for more pages, and an
 * unread count with the unread ids.
 */
package de.tallator.bibflirt.models.chat

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ModelGetChats(
        var id: Int = 0,
        var has_more: Boolean = false,
        var payload: RealmList<ModelChat> = RealmList(),
        var unread: Int = 0,
        var unread_ids: RealmList<String> = RealmList()
) : RealmModel
