// Stand-in for io.realm.OrderedRealmCollection (in-memory Realm stand-in, see RealmStore), because the
// real Realm can't run under Robolectric: the List side of RealmResults.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {}
