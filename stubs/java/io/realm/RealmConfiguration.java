// Stand-in for io.realm.RealmConfiguration (part of the in-memory Realm stand-in, see RealmStore),
// because the real Realm can't run under Robolectric. Its name (in the app's files folder) picks the
// in-memory store; the other builder settings the app calls change nothing in memory.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String path;

    private RealmConfiguration(Builder b) { path = new File(b.dir, b.name).getAbsolutePath(); }

    public String getPath() { return path; }

    @Override public boolean equals(Object o) { return o instanceof RealmConfiguration && ((RealmConfiguration) o).path.equals(path); }
    @Override public int hashCode() { return path.hashCode(); }
    @Override public String toString() { return "RealmConfiguration " + path; }

    public static class Builder {
        private String name = "default.realm";
        private final File dir;

        public Builder() {
            if (Realm.context == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            dir = Realm.context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        /** A schema change can't happen in memory, so there is never a migration to skip. */
        public Builder deleteRealmIfMigrationNeeded() { return this; }
        /** Reads and writes on the main thread are always allowed here. */
        public Builder allowWritesOnUiThread(boolean allow) { return this; }
        public Builder allowQueriesOnUiThread(boolean allow) { return this; }

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
