// Stand-in for io.realm.RealmResults (part of the in-memory Realm stand-in, see RealmStore), because
// the real Realm can't run under Robolectric. A live, read-only list: after each commit it runs its
// query again and, when its rows or their fields changed, tells its listeners on the main looper.
// It is also a1_2 and b1_2, the minified names of RealmResults that the app's code uses.
package io.realm;

import android.os.Looper;
import java.lang.ref.WeakReference;
import java.util.*;

public class RealmResults<E> extends AbstractList<E> implements a1_2<E>, b1_2<E> {
    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final RealmQuery.Matcher<E> matcher;
    private final Thread owner = Thread.currentThread();
    private List<E> rows = new ArrayList<>();
    private List<List<Object>> states = new ArrayList<>();
    private boolean loaded;
    private final List<Object> listeners = new ArrayList<>();

    RealmResults(Realm realm, RealmStore store, Class<E> clazz, RealmQuery.Matcher<E> matcher, boolean load) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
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
    @SuppressWarnings("unchecked")
    private void refresh(boolean notify) {
        List<E> now = matcher.rows();
        List<List<Object>> nowStates = new ArrayList<>();
        for (E o : now) nowStates.add(RealmStore.snapshot(o, 1));
        List<E> old = rows;
        List<List<Object>> oldStates = states;
        boolean wasLoaded = loaded;
        synchronized (this) { rows = now; states = nowStates; loaded = true; }
        if (!notify) return;
        List<Integer> deletions = new ArrayList<>(), insertions = new ArrayList<>(), changes = new ArrayList<>();
        for (int i = 0; i < old.size(); i++) if (!containsSame(now, old.get(i))) deletions.add(i);
        for (int i = 0; i < now.size(); i++) {
            int j = indexOfSame(old, now.get(i));
            if (j < 0) insertions.add(i);
            else if (!nowStates.get(i).equals(oldStates.get(j))) changes.add(i);
        }
        boolean moved = deletions.isEmpty() && insertions.isEmpty() && !sameOrder(old, now);
        if (wasLoaded && deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty() && !moved) return;
        OrderedCollectionChangeSet set = new OrderedCollectionChangeSet(ints(deletions), ints(insertions), ints(changes));
        RealmStore.post(() -> {
            for (Object l : new ArrayList<>(listeners)) {
                if (!isValid()) return;
                if (l instanceof RealmChangeListener) ((RealmChangeListener<RealmResults<E>>) l).onChange(this);
                else ((OrderedRealmCollectionChangeListener<RealmResults<E>>) l).onChange(this, set);
            }
        });
    }

    private static boolean containsSame(List<?> l, Object o) { return indexOfSame(l, o) >= 0; }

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

    @Override public synchronized E get(int index) { return rows.get(index); }
    @Override public synchronized int size() { return rows.size(); }

    public boolean isLoaded() { return loaded; }
    public boolean load() { if (!loaded) refresh(false); return true; }
    public boolean isValid() { return realm == null || !realm.isClosed(); }
    public boolean isManaged() { return true; }
    public Realm getRealm() { return realm; }

    private void check() { if (realm != null) realm.checkIfValid(); }

    /** A query over these rows. */
    public RealmQuery<E> where() {
        check();
        return new RealmQuery<>(realm, store, clazz, new ArrayList<>(this));
    }

    public boolean deleteAllFromRealm() {
        check();
        List<E> all = new ArrayList<>(this);
        for (E o : all) RealmObject.deleteFromRealm((RealmModel) o);
        synchronized (this) { rows = new ArrayList<>(); states = new ArrayList<>(); }
        return !all.isEmpty();
    }

    /** deleteAllFromRealm under its minified name. */
    public boolean a() { return deleteAllFromRealm(); }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) { addListener(listener); }
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { addListener(listener); }
    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) { listeners.remove(listener); }
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { listeners.remove(listener); }
    public void removeAllChangeListeners() { listeners.clear(); }

    private void addListener(Object listener) {
        check();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (!listeners.contains(listener)) listeners.add(listener);
    }
}
