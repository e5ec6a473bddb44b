// Stand-in for io.realm.annotations.RealmClass (in-memory Realm stand-in, see io/realm/RealmStore.java),
// because the real Realm can't run under Robolectric. Any RealmModel is stored; this only marks it.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {}
