// Stand-in for io.realm.exceptions.RealmFileException (in-memory Realm stand-in, see
// io/realm/RealmStore.java), because the real Realm can't run under Robolectric. The app catches it
// around opening a Realm; the in-memory store has no file, so nothing throws it here.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message) { super(message); }
}
