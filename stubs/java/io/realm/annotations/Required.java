// Stand-in for io.realm.annotations.Required (in-memory Realm stand-in, see io/realm/RealmStore.java),
// because the real Realm can't run under Robolectric. It marks a field non-null; nothing checks it here.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {}
