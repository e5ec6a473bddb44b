/*
 * Realm and Parcelable model for one chat message, whose time in epoch seconds is exposed lazily
 * as an Instant.
 */
package de.tallator.bibflirt.models.chat

import android.os.Parcelable
import io.realm.RealmModel
import io.realm.annotations.RealmClass
import java.time.Instant
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
@RealmClass
open class ModelChatMessage(
	var id: Int = 0,
	var text: String? = null,
	var time: Long = 0,
	var author: Int = 0,
	var authorPic: String? = null,
	var seen: Boolean = false,
	var is_notification: Boolean = false
) : RealmModel, Parcelable {

	// Transient so that Realm does not persist the delegate
	@IgnoredOnParcel
	@delegate:Transient
	val instant by lazy {
		// This is computed on first access only, so changing time afterwards leaves instant stale.
		// It is not parceled and is rebuilt from time after unparceling.
		Instant.ofEpochSecond(time)
	}

	override fun toString(): String {
		return "ModelChatMessage(id=$id, text=$text, time=$time, author=$author, authorPic=$authorPic, seen=$seen, is_notification=$is_notification)"
	}
}
