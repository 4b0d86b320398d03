// Stands in for Realm Java's io.realm.RealmSchema: class schemas by name, recorded as a migration
// names them (the stand-in store itself is schema-less, so an unknown name is simply added).
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        return classes.computeIfAbsent(className, n -> new RealmObjectSchema());
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }
}
