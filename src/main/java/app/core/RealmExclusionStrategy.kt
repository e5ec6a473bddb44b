/*
 * Keeps Gson away from fields that Realm's base class declares.
 */
package app.core

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class RealmExclusionStrategy: ExclusionStrategy {

	override fun shouldSkipField(f: FieldAttributes?): Boolean {
		// Only fields declared on RealmObject itself are skipped; subclass fields and a null
		// argument are kept.
		return f?.declaringClass == io.realm.RealmObject::class.java
	}

	/**
	 * No whole class is ever excluded.
	 */
	override fun shouldSkipClass(clazz: Class<*>?): Boolean {
		return false
	}
}
