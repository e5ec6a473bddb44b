// Stand-in for io.realm.OrderedCollectionChangeSet (in-memory Realm stand-in, see RealmStore), because
// the real Realm can't run under Robolectric: the indices of removed rows (in the old list), and of
// inserted and changed rows (in the new one).
package io.realm;

public class OrderedCollectionChangeSet {
    private final int[] deletions, insertions, changes;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    public int[] getDeletions() { return deletions; }
    public int[] getInsertions() { return insertions; }
    public int[] getChanges() { return changes; }
}
