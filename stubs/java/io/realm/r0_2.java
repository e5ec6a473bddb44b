// Stand-in for io.realm.r0_2, a minified name of RealmList that part of the app's code uses (in-memory
// Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric. RealmList
// implements it.
package io.realm;

import java.util.List;

public interface r0_2<E> extends List<E> {
    /** deleteFromRealm(int) */
    default void h(int location) { ((RealmList<E>) this).deleteFromRealm(location); }
}
