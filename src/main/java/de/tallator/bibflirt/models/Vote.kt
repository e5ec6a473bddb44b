/*
 * Parcelable Realm model holding a voter's first name, optional picture and user id.
 */
package de.tallator.bibflirt.models

import android.os.Parcelable
import io.realm.RealmModel
import kotlinx.parcelize.Parcelize

@Parcelize
open class Vote(

	var first_name: String = "",
	var profile_picture: String? = null,
	var user_id: Int = 0
) : RealmModel, Parcelable
