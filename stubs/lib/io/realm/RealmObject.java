// Stands in for Realm Java's io.realm.RealmObject, base class of the models. The stand-in store
// (Store.java) keeps the model objects themselves: an object is managed once a Store holds it,
// and deleting it marks it invalid (its fields keep their last values).
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    transient Store store;
    transient boolean deleted;

    public final boolean isValid() {
        return store == null || !deleted;
    }

    public final boolean isManaged() {
        return store != null;
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        store.delete(Collections.singletonList(this));
    }
}
