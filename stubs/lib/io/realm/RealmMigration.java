// Stands in for Realm Java's io.realm.RealmMigration: the schema upgrade a RealmConfiguration
// carries. The stand-in store lives in memory and starts at the configured version, so it never
// needs to call it.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
