/*
 * Realm model for a full chat thread: the other user, the opening flirt text and the message list.
 * From its user it can build a dejavu entry, and it can tell whether any message came from someone
 * else. It saves itself only while unmanaged, and can be looked up by id through a given realm or
 * the shared one.
 */
package de.tallator.bibflirt.models.chat

import app.core.RealmHolder
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.payment.ModelUserBasics
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class ModelGetChat(

	var id: Int = 0,
	var user: ModelUserBasics? = null,
	var identity_revealed: Boolean = false,
	var flirt_text: String? = null,
	var flirt_time: Int = 0,
	var explanation: String? = null,
	var has_more: Boolean = false,
	var messages: RealmList<ModelChatMessage> = RealmList(),
	var can_reply: Boolean = true

) : RealmModel {

	/**
	 * This is not a constructor parameter, so it must be assigned before toString is called,
	 * because toString reads it.
	 */
	lateinit var type: String

	fun createDejavu(): ModelHyperDejavu {
		return ModelHyperDejavu().also {
			// Requires a non-null user and throws otherwise.
			val basics = user!!
			with(it) {
				winked = true
				directmessage = true
				age = basics.age
				firstname = basics.name ?: ""
				gender = basics.gender
				profile_picture = basics.picture
				user_id = basics.id
				// For user id 42 this gives "djv:42".
				uri = "djv:${basics.id}"
			}
		}
	}

	/**
	 * This is true once any message's author differs from the user's id. With a null user, every
	 * message counts.
	 */
	fun hasReplied() = messages.any { it.author != user?.id }

	// Only unmanaged objects are written to the database
	fun save() {
		if (!RealmObject.isManaged(this)) {
			RealmHolder.realm.executeTransaction {
				it.copyToRealmOrUpdate(this)
			}
		}
	}

	override fun toString(): String {
		return "ModelGetChat(id=$id, user=$user, identity_revealed=$identity_revealed, flirt_text=$flirt_text, flirt_time=$flirt_time, explanation=$explanation, has_more=$has_more, messages=$messages, type='$type')"
	}

	companion object {
		/**
		 * Both lookups return the first match or null; load always uses the shared realm.
		 */
		fun getFromRealm(realm: Realm, id: Int) =
			realm.where(ModelGetChat::class.java).run {
				equalTo("id", id)
				findFirst()
			}

		fun load(id: Int) =
			RealmHolder.realm.where(ModelGetChat::class.java).run {
				equalTo("id", id)
				findFirst()
			}
	}
}
