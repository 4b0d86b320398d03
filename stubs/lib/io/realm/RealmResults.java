// Stands in for Realm Java's io.realm.RealmResults: the objects a RealmQuery found, in order. The
// list is fixed when the query runs (like a Realm snapshot), but its objects are the stored ones,
// so changes to them show at once. where() queries within it; deleteAllFromRealm deletes them.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        super(rows);
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> where() {
        realm.check();
        return new RealmQuery<>(realm, clazz, this);
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        realm.check();
        return new RealmResults<>(realm, clazz, Store.sort(new ArrayList<>(this),
                new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2}));
    }

    public boolean deleteAllFromRealm() {
        realm.check();
        removeIf(o -> !o.isValid());
        boolean any = !isEmpty();
        realm.store.delete(this);
        clear();
        return any;
    }
}
