// Stand-in for io.realm.f0_2, a minified name of OrderedRealmCollection that part of the app's code uses
// (in-memory Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric: the
// List side of RealmResults.
package io.realm;

import java.util.List;

public interface f0_2<E> extends List<E> {}
