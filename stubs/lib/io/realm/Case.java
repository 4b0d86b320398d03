// Stands in for Realm Java's io.realm.Case: whether RealmQuery string conditions fold case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
