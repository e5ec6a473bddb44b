package app.util

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import io.realm.RealmObject

class RealmExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        // Skips only fields declared in RealmObject itself, leaving fields of subclasses serialized.
        val isRealmObject = f.declaredClass == RealmObject::class.java
        return isRealmObject
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
