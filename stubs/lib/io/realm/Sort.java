// Stands in for Realm Java's io.realm.Sort: the order of RealmQuery/RealmResults sort().
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
