// Stand-in for io.realm.internal.Keep (in-memory Realm stand-in, see io/realm/RealmStore.java), because
// the real Realm can't run under Robolectric: a marker meaning "don't shrink", with no effect here.
package io.realm.internal;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Keep {}
