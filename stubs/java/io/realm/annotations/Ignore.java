// Stand-in for io.realm.annotations.Ignore (in-memory Realm stand-in, see io/realm/RealmStore.java),
// because the real Realm can't run under Robolectric: a field that is not stored.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {}
