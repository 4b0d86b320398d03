// Stands in for Realm Java's io.realm.FieldAttribute, passed to RealmObjectSchema.addField by
// migrations; the schema-less stand-in store ignores it.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
