// Stands in for Realm Java's io.realm.Realm (its native library does not load on a desktop JVM):
// a handle on the in-memory Store (Store.java) that a RealmConfiguration names. As in Realm,
// instances are cached per thread and configuration and reference-counted, are usable only on the
// thread that opened them, and every write needs a transaction (one at a time per store). Queries
// see committed and in-transaction writes at once, as on the writing thread in Realm.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    final Store store;
    private final RealmConfiguration configuration;
    private final Thread thread = Thread.currentThread();
    private int references;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        store = Store.open(configuration);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * A null configuration fails here with a NullPointerException at configuration.name, whereas
     * Realm's getInstance throws IllegalArgumentException. Every configuration here names
     * "default.realm" and only that name keys the per-thread cache, so a second configuration with
     * other settings gets the instance opened with the first, where Realm throws because two
     * differing configurations name one file.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = OPEN.get().computeIfAbsent(configuration.name, n -> new Realm(configuration));
        realm.references++;
        return realm;
    }

    public void close() {
        check();
        if (--references > 0) {
            return;
        }
        if (store.inTransaction()) {
            store.cancel();
        }
        OPEN.get().remove(configuration.name);
        closed = true;
    }

    void check() {
        if (thread != Thread.currentThread()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public boolean isInTransaction() {
        check();
        return store.inTransaction();
    }

    public void beginTransaction() {
        check();
        store.begin();
    }

    public void commitTransaction() {
        check();
        store.commit();
    }

    public void cancelTransaction() {
        check();
        store.cancel();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        check();
        return new RealmQuery<>(this, clazz, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        check();
        return store.create(clazz, false, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        check();
        return store.create(clazz, true, primaryKeyValue);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        check();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (Store.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return (E) store.copyIn(object, new IdentityHashMap<>());
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        List<E> copied = copyFromRealm(Collections.singletonList(object));
        return copied.get(0);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        check();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            if (object == null || !object.isManaged() || !object.isValid()) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            copies.add((E) Store.copyOut(object, done));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        check();
        store.deleteAll(clazz);
    }

    public void deleteAll() {
        check();
        store.deleteAll(null);
    }
}
