// Stand-in for io.realm.RealmResults (part of the in-memory Realm stand-in, see RealmStore), because
// the real Realm can't run under Robolectric. A live, read-only list: after each commit it runs its
// query again and, when its rows or their fields changed, tells its listeners on the main looper;
// on its own thread it also follows writes at once, as Realm's results do.
package io.realm;

import android.os.Looper;
import java.lang.ref.WeakReference;
import java.util.*;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final RealmStore store;
    private final RealmQuery.Matcher<E> matcher;
    private final Thread owner = Thread.currentThread();
    private List<E> rows = new ArrayList<>();
    private int rowsVersion;
    private boolean loaded;
    /** What the listeners were last told about: rows and their field values. */
    private List<E> seen = new ArrayList<>();
    private List<List<Object>> seenStates = new ArrayList<>();
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Realm realm, RealmStore store, RealmQuery.Matcher<E> matcher, boolean load) {
        this.realm = realm;
        this.store = store;
        this.matcher = matcher;
        if (load) refresh(false);
        else RealmStore.post(() -> refresh(true));
        WeakReference<RealmResults<E>> self = new WeakReference<>(this);
        store.watch(() -> {
            RealmResults<E> r = self.get();
            if (r == null || !r.isValid()) return false;
            if (r.owner == Looper.getMainLooper().getThread() && Thread.currentThread() != r.owner) RealmStore.post(() -> r.refresh(true));
            else r.refresh(true);
            return true;
        });
    }

    /** Runs the query again; tells the listeners (on the main looper) when something changed. */
    private synchronized void refresh(boolean notify) {
        List<E> now = matcher.rows();
        List<List<Object>> nowStates = new ArrayList<>();
        for (E o : now) nowStates.add(RealmStore.snapshot(o, 1));
        List<E> old = seen;
        List<List<Object>> oldStates = seenStates;
        boolean wasLoaded = loaded;
        rows = seen = now;
        seenStates = nowStates;
        rowsVersion = store.version;
        loaded = true;
        if (!notify) return;
        List<Integer> deletions = new ArrayList<>(), insertions = new ArrayList<>(), changes = new ArrayList<>();
        for (int i = 0; i < old.size(); i++) if (indexOfSame(now, old.get(i)) < 0) deletions.add(i);
        for (int i = 0; i < now.size(); i++) {
            int j = indexOfSame(old, now.get(i));
            if (j < 0) insertions.add(i);
            else if (!nowStates.get(i).equals(oldStates.get(j))) changes.add(i);
        }
        boolean moved = deletions.isEmpty() && insertions.isEmpty() && !sameOrder(old, now);
        if (wasLoaded && deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty() && !moved) return;
        OrderedCollectionChangeSet set = new OrderedCollectionChangeSet(ints(deletions), ints(insertions));
        RealmStore.post(() -> {
            for (OrderedRealmCollectionChangeListener<RealmResults<E>> l : new ArrayList<>(listeners))
                if (isValid()) l.onChange(this, set);
        });
    }

    private static int indexOfSame(List<?> l, Object o) {
        for (int i = 0; i < l.size(); i++) if (l.get(i) == o) return i;
        return -1;
    }

    private static boolean sameOrder(List<?> a, List<?> b) {
        for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
        return true;
    }

    private static int[] ints(List<Integer> l) {
        int[] out = new int[l.size()];
        for (int i = 0; i < out.length; i++) out[i] = l.get(i);
        return out;
    }

    /** The rows; on the results' own thread they follow writes at once, as Realm's do. */
    private synchronized List<E> rows() {
        if (loaded && rowsVersion != store.version && Thread.currentThread() == owner) {
            rows = matcher.rows();
            rowsVersion = store.version;
        }
        return rows;
    }

    @Override public E get(int index) { return rows().get(index); }
    @Override public int size() { return rows().size(); }

    /** Iterates over the rows as they were when the iteration began. */
    @Override public Iterator<E> iterator() { return new ArrayList<>(rows()).iterator(); }

    public boolean isValid() { return realm == null || !realm.isClosed(); }

    public boolean deleteAllFromRealm() {
        if (realm != null) realm.checkIfValid();
        List<E> all = new ArrayList<>(rows());
        for (E o : all) RealmObject.deleteFromRealm((RealmModel) o);
        return !all.isEmpty();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (realm != null) realm.checkIfValid();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (!listeners.contains(listener)) listeners.add(listener);
    }
}
