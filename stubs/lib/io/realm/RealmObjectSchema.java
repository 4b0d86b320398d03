// Stands in for Realm Java's io.realm.RealmObjectSchema: records the field names a migration adds
// and removes; types, attributes and "required" are accepted and not kept (the store is schema-less).
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final Set<String> fields = new LinkedHashSet<>();

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fields.add(fieldName);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        fields.remove(fieldName);
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        return this;
    }
}
