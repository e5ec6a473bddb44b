// Stand-in for io.realm.RealmConfiguration (part of the in-memory Realm stand-in, see RealmStore),
// because the real Realm can't run under Robolectric. It names the in-memory store; the other
// builder settings are kept but change nothing in memory.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String name;
    private final File dir;
    private final long schemaVersion;
    private final boolean deleteIfMigrationNeeded;

    private RealmConfiguration(Builder b) {
        name = b.name;
        dir = b.dir;
        schemaVersion = b.schemaVersion;
        deleteIfMigrationNeeded = b.deleteIfMigrationNeeded;
    }

    public String getRealmFileName() { return name; }
    public String getPath() { return new File(dir, name).getAbsolutePath(); }
    public long getSchemaVersion() { return schemaVersion; }
    public boolean shouldDeleteRealmIfMigrationNeeded() { return deleteIfMigrationNeeded; }

    @Override public boolean equals(Object o) { return o instanceof RealmConfiguration && ((RealmConfiguration) o).getPath().equals(getPath()); }
    @Override public int hashCode() { return getPath().hashCode(); }
    @Override public String toString() { return "RealmConfiguration " + getPath(); }

    public static class Builder {
        private String name = "default.realm";
        private final File dir;
        private long schemaVersion;
        private boolean deleteIfMigrationNeeded;

        public Builder() {
            if (Realm.context == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            dir = Realm.context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long version) { schemaVersion = version; return this; }
        public Builder deleteRealmIfMigrationNeeded() { deleteIfMigrationNeeded = true; return this; }
        public Builder allowWritesOnUiThread(boolean allow) { return this; }
        public Builder allowQueriesOnUiThread(boolean allow) { return this; }
        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
