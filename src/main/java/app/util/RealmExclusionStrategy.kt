package app.util

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import io.realm.y0_2

class RealmExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        // Skips only fields declared in y0_2 itself, leaving fields of subclasses serialized.
        val isRealmObject = f.declaredClass == y0_2::class.java
        return isRealmObject
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
