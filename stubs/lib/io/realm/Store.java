// Stands in for a Realm Java database file (io.realm; the native library does not load on a
// desktop JVM): an in-memory object store, one per RealmConfiguration name, shared by the Realm
// instances of all threads. A managed object is the stored model instance itself; its persisted
// fields (not static, transient or @Ignore) are read and written by reflection. One write
// transaction at a time (a lock); begin snapshots every stored object so that cancel rolls the
// store back; commit stores unmanaged objects linked from stored ones (as Realm's setters would)
// and gives each stored object its own RealmList. Deleting an object drops every link to it.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.UnaryOperator;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmError;

final class Store {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;

    static synchronized Store open(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.name, n -> new Store());
    }

    // Model classes, read by reflection.

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && !f.isAnnotationPresent(Ignore.class)) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' is not a stored field of '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RealmError(e.toString());
        }
    }

    static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new RealmError(e.toString());
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmError("Could not create " + clazz.getName() + ": " + e);
        }
    }

    /** The values at a field path such as "tags.tag"; a list before the last name is walked. */
    static List<Object> values(Object o, String path) {
        List<Object> current = Collections.singletonList(o);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (c == null) continue;
                Object v = get(field(c.getClass(), names[i]), c);
                if (i < names.length - 1 && v instanceof List) next.addAll((List<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    /** Nulls first; numbers by value; strings ignoring case first, then by case. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof String && b instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    /** Sorts rows in place, stably, by the named fields in turn. */
    static <E> List<E> sort(List<E> rows, String[] names, Sort[] orders) {
        if (rows.isEmpty() || names.length == 0) return rows;
        Field[] fs = new Field[names.length];
        for (int i = 0; i < names.length; i++) fs[i] = field(rows.get(0).getClass(), names[i]);
        rows.sort((a, b) -> {
            for (int i = 0; i < fs.length; i++) {
                int c = compare(get(fs[i], a), get(fs[i], b));
                if (c != 0) return orders[i] == Sort.DESCENDING ? -c : c;
            }
            return 0;
        });
        return rows;
    }

    // Stored objects.

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) (List<?>) table);
    }

    private void add(RealmObject o) {
        o.store = this;
        o.deleted = false;
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            if (v instanceof RealmList) ((RealmList<?>) v).owner = o;
        }
        tables.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
    }

    private RealmObject find(Class<?> clazz, Field primaryKey, Object key) {
        for (RealmObject o : tables.getOrDefault(clazz, Collections.emptyList())) {
            if (Objects.equals(get(primaryKey, o), key)) return o;
        }
        return null;
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz, boolean withKey, Object key) {
        checkWrite();
        Field pk = primaryKey(clazz);
        if (withKey != (pk != null)) {
            throw new IllegalArgumentException(pk == null ? "'" + clazz.getSimpleName() + "' has no primary key defined"
                    : "'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        if (pk != null && find(clazz, pk, key) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        E o = newInstance(clazz);
        if (pk != null) set(pk, o, key);
        add(o);
        return o;
    }

    /**
     * Stores a copy of an unmanaged object and of the unmanaged objects it links to; a stored
     * object with the same primary key is overwritten instead.
     */
    synchronized RealmObject copyIn(RealmObject src, Map<RealmObject, RealmObject> done) {
        checkWrite();
        if (src == null) return null;
        if (src.store != null) {
            if (src.deleted) throw new IllegalArgumentException("Only valid managed objects can be copied into Realm.");
            return src;
        }
        RealmObject dst = done.get(src);
        if (dst != null) return dst;
        Field pk = primaryKey(src.getClass());
        dst = pk == null ? null : find(src.getClass(), pk, get(pk, src));
        boolean fresh = dst == null;
        if (fresh) dst = newInstance(src.getClass());
        done.put(src, dst);
        copyFields(src, dst, o -> copyIn(o, done));
        if (fresh) add(dst);
        return dst;
    }

    /** An unmanaged copy of a stored object and of everything it links to. */
    static RealmObject copyOut(RealmObject src, Map<RealmObject, RealmObject> done) {
        if (src == null) return null;
        RealmObject dst = done.get(src);
        if (dst == null) {
            dst = newInstance(src.getClass());
            done.put(src, dst);
            copyFields(src, dst, o -> copyOut(o, done));
        }
        return dst;
    }

    private static void copyFields(RealmObject src, RealmObject dst, UnaryOperator<RealmObject> link) {
        for (Field f : fields(src.getClass())) {
            Object v = get(f, src);
            if (v instanceof RealmObject) {
                v = link.apply((RealmObject) v);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) list.add(e instanceof RealmObject ? link.apply((RealmObject) e) : e);
                v = list;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            } else if (v instanceof byte[]) {
                v = ((byte[]) v).clone();
            }
            set(f, dst, v);
        }
    }

    /** Deletes the stored objects among these, and removes every link to them. */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        checkWrite();
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<Class<?>> types = new HashSet<>();
        for (RealmObject o : objects) {
            if (o.store == this && !o.deleted) {
                // The object's fields keep answering with their last values, whereas reading a
                // field of a deleted Realm object throws IllegalStateException; only isValid()
                // shows that it is gone.
                o.deleted = true;
                gone.add(o);
                types.add(o.getClass());
            }
        }
        for (Class<?> c : types) tables.get(c).removeIf(gone::contains);
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            List<Field> links = new ArrayList<>();
            for (Field f : fields(table.getKey())) {
                if (mayLinkTo(f, types)) links.add(f);
            }
            if (links.isEmpty()) continue;
            for (RealmObject o : table.getValue()) {
                for (Field f : links) {
                    Object v = get(f, o);
                    if (v instanceof RealmList) ((RealmList<?>) v).removeIf(gone::contains);
                    else if (gone.contains(v)) set(f, o, null);
                }
            }
        }
    }

    private static boolean mayLinkTo(Field f, Set<Class<?>> types) {
        Type t = f.getType() == RealmList.class && f.getGenericType() instanceof ParameterizedType
                ? ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] : f.getType();
        for (Class<?> c : types) {
            if (t instanceof Class && ((Class<?>) t).isAssignableFrom(c)) return true;
        }
        return false;
    }

    synchronized void deleteAll(Class<?> clazz) {
        checkWrite();
        List<RealmObject> all = new ArrayList<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            if (clazz == null || table.getKey() == clazz) all.addAll(table.getValue());
        }
        delete(all);
    }

    // Transactions.

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    /**
     * Only the store's own operations call this, so assigning a field of a stored model object
     * outside a transaction goes through unchecked, whereas a managed Realm object's setter throws
     * IllegalStateException.
     */
    void checkWrite() {
        if (!inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void begin() {
        if (inTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new LinkedHashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmObject o : table.getValue()) savedValues.put(o, state(o));
            }
        }
    }

    void commit() {
        checkWrite();
        try {
            // Unmanaged objects assigned to a stored object's field or added to its RealmList stay
            // unmanaged until this point, so reads and queries inside the transaction still see
            // them with isManaged() false; in Realm the setter or the list's add stores them at
            // once.
            adoptLinks();
        } finally {
            savedTables = null;
            savedValues = null;
            writeLock.unlock();
        }
    }

    /** Stores the unmanaged objects that stored ones link to; gives each stored object its own lists. */
    @SuppressWarnings("unchecked")
    private synchronized void adoptLinks() {
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject o : new ArrayList<>(table)) {
                for (Field f : fields(o.getClass())) {
                    Object v = get(f, o);
                    if (v instanceof RealmObject) {
                        set(f, o, copyIn((RealmObject) v, new IdentityHashMap<>()));
                    } else if (v instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) v;
                        if (list.owner != o) {
                            list = new RealmList<>();
                            list.addAll((RealmList<Object>) v);
                            list.owner = o;
                            set(f, o, list);
                        }
                        list.replaceAll(e -> e instanceof RealmObject ? copyIn((RealmObject) e, new IdentityHashMap<>()) : e);
                    }
                }
            }
        }
    }

    void cancel() {
        checkWrite();
        synchronized (this) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject o : table) {
                    if (!savedValues.containsKey(o)) o.deleted = true;
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> saved : savedValues.entrySet()) {
                saved.getKey().deleted = false;
                restore(saved.getKey(), saved.getValue());
            }
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    /** Field values, each followed by the contents of the list it holds, if it is one. */
    private static Object[] state(RealmObject o) {
        List<Field> fs = fields(o.getClass());
        Object[] state = new Object[fs.size() * 2];
        for (int i = 0; i < fs.size(); i++) {
            state[2 * i] = get(fs.get(i), o);
            if (state[2 * i] instanceof RealmList) state[2 * i + 1] = new ArrayList<>((RealmList<?>) state[2 * i]);
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static void restore(RealmObject o, Object[] state) {
        List<Field> fs = fields(o.getClass());
        for (int i = 0; i < fs.size(); i++) {
            set(fs.get(i), o, state[2 * i]);
            if (state[2 * i + 1] != null) {
                List<Object> list = (List<Object>) state[2 * i];
                list.clear();
                list.addAll((List<Object>) state[2 * i + 1]);
            }
        }
    }
}
