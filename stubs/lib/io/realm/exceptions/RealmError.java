// Stands in for Realm Java's io.realm.exceptions.RealmError: an unrecoverable store error. The
// stand-in store throws it when reflection on a model class fails.
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String detailMessage) {
        super(detailMessage);
    }
}
