// Stands in for Realm Java's io.realm.DynamicRealm, the realm a RealmMigration works on: it only
// hands out a RealmSchema that records the structure the migration describes.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
