// Stand-in for io.realm.OrderedCollectionChangeSet (in-memory Realm stand-in, see RealmStore), because
// the real Realm can't run under Robolectric: the indices of the rows a commit removed (in the old
// list) and inserted (in the new one).
package io.realm;

public class OrderedCollectionChangeSet {
    private final int[] deletions, insertions;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions) {
        this.deletions = deletions;
        this.insertions = insertions;
    }

    public int[] getDeletions() { return deletions; }
    public int[] getInsertions() { return insertions; }
}
