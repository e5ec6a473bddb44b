package de.tallator.bibflirt.ui.main

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import io.realm.x0

class RealmExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        // Skips only fields declared on x0 itself; fields declared in subclasses are kept.
        return f.declaringClass == x0::class.java
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
