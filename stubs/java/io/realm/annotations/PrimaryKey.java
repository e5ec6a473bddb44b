// Stand-in for io.realm.annotations.PrimaryKey (in-memory Realm stand-in, see io/realm/RealmStore.java),
// because the real Realm can't run under Robolectric: the field objects are stored by.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {}
