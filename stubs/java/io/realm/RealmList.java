// Stand-in for io.realm.RealmList (part of the in-memory Realm stand-in, see RealmStore), because the
// real Realm can't run under Robolectric. An ArrayList; once its owner is stored it is managed, and
// objects added to it are copied into the store as Realm does.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public class RealmList<E> extends ArrayList<E> {
    RealmStore store;

    public RealmList() {}

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) throw new IllegalArgumentException("The objects argument cannot be null");
        super.addAll(Arrays.asList(objects));
    }

    @SuppressWarnings("unchecked")
    private E manage(E e) { return store == null ? e : (E) store.manage(e); }

    private List<E> manageAll(Collection<? extends E> c) {
        List<E> out = new ArrayList<>();
        for (E e : c) out.add(manage(e));
        return out;
    }

    @Override public boolean add(E e) { return super.add(manage(e)); }
    @Override public void add(int index, E e) { super.add(index, manage(e)); }
    @Override public E set(int index, E e) { return super.set(index, manage(e)); }
    @Override public boolean addAll(Collection<? extends E> c) { return super.addAll(manageAll(c)); }
    @Override public boolean addAll(int index, Collection<? extends E> c) { return super.addAll(index, manageAll(c)); }

    void rawAdd(E e) { super.add(e); }
    void rawClear() { super.clear(); }
    void rawSet(int index, E e) { super.set(index, e); }
    void rawRemoveIf(Predicate<Object> p) { super.removeIf(p); }

    public boolean isManaged() { return store != null; }
    public boolean isValid() { return true; }

    /** A query over the list's objects. */
    public RealmQuery<E> where() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return new RealmQuery<>(null, store, null, this);
    }

    /** Removes the object at {@code location} and deletes it from the store. */
    public void deleteFromRealm(int location) {
        E e = remove(location);
        if (e instanceof RealmModel && RealmObject.isManaged((RealmModel) e)) RealmObject.deleteFromRealm((RealmModel) e);
    }

    /** Deletes the list's objects from the store and empties the list. */
    public void deleteAllFromRealm() {
        for (E e : new ArrayList<>(this)) if (e instanceof RealmModel && RealmObject.isManaged((RealmModel) e)) RealmObject.deleteFromRealm((RealmModel) e);
        super.clear();
    }
}
