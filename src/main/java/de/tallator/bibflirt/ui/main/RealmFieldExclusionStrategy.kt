package de.tallator.bibflirt.ui.main

import a8.a_2
import a8.b_2
import io.realm.RealmObject

/**
 * Skips every field whose type is RealmObject, whatever class it belongs to.
 */
internal class RealmFieldExclusionStrategy : a_2 {
    override fun shouldSkipField(f: b_2): Boolean {
        return f.a() == RealmObject::class.java
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
