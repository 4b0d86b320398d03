// Stands in for Realm Java's io.realm.RealmQuery: a query over the stored objects of one model
// class (or over a RealmResults), built as in Realm: conditions are ANDed, or() starts another
// alternative of the current group (AND binds tighter than OR), not() negates the next condition
// or group. Conditions test field values read by reflection; a path through a list ("tags.tag")
// matches when any element does. sort() orders the results (see Store.compare).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> source;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final Deque<Boolean> negatedGroups = new ArrayDeque<>();
    private boolean negate;
    private String[] sortFields = {};
    private Sort[] sortOrders = {};

    RealmQuery(Realm realm, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> matcher(List<List<Predicate<Object>>> group) {
        return o -> {
            for (List<Predicate<Object>> all : group) {
                boolean match = true;
                for (int i = 0; match && i < all.size(); i++) match = all.get(i).test(o);
                if (match) return true;
            }
            return false;
        };
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(negate ? condition.negate() : condition);
        negate = false;
        return this;
    }

    private RealmQuery<E> any(String field, Predicate<Object> test) {
        Field f = Store.field(clazz, field.split("\\.")[0]);
        if (field.indexOf('.') < 0) {
            return add(o -> test.test(Store.get(f, o)));
        }
        return add(o -> Store.values(o, field).stream().anyMatch(test));
    }

    /**
     * No field type is checked: a String condition on a field of another type never matches (only
     * null against null), whereas Realm rejects a condition whose type does not fit the field with
     * an IllegalArgumentException.
     */
    private RealmQuery<E> text(String field, String value, Case casing, BiPredicate<String, String> op) {
        boolean fold = casing == Case.INSENSITIVE;
        String v = value == null || !fold ? value : value.toLowerCase(Locale.ROOT);
        return any(field, x -> x instanceof String && v != null
                ? op.test(fold ? ((String) x).toLowerCase(Locale.ROOT) : (String) x, v) : x == v);
    }

    /**
     * Numeric and Boolean conditions are not checked against the field's type either: a Long or
     * Boolean value against a String field simply never matches here, where Realm throws
     * IllegalArgumentException.
     */
    private static boolean same(Object x, Object value) {
        return x instanceof Number && value instanceof Number ? Store.compare(x, value) == 0 : Objects.equals(x, value);
    }

    private RealmQuery<E> range(String field, Object from, Object to) {
        return any(field, x -> x != null && Store.compare(x, from) >= 0 && Store.compare(x, to) <= 0);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::equals);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return any(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return any(fieldName, x -> !same(x, value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::startsWith);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::endsWith);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::contains);
    }

    /** "*" matches any run of characters, "?" any one character. */
    public RealmQuery<E> like(String fieldName, String value) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return any(fieldName, x -> x instanceof String && pattern.matcher((String) x).matches());
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        return any(fieldName, x -> x instanceof Collection ? ((Collection<?>) x).isEmpty()
                : x instanceof String ? ((String) x).isEmpty() : x instanceof byte[] && ((byte[]) x).length == 0);
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        return range(fieldName, from, to);
    }

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return range(fieldName, from, to);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return any(fieldName, x -> x != null && Store.compare(x, value) >= 0);
    }

    public RealmQuery<E> beginGroup() {
        negatedGroups.push(negate);
        negate = false;
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subqueries must have a beginGroup() before endGroup()");
        }
        Predicate<Object> group = matcher(groups.pop());
        negate = negatedGroups.pop();
        return add(group);
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negate = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortFields = new String[]{fieldName};
        sortOrders = new Sort[]{sortOrder};
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        sortFields = new String[]{fieldName1, fieldName2};
        sortOrders = new Sort[]{sortOrder1, sortOrder2};
        return this;
    }

    /**
     * The list is filled once, so objects stored or deleted afterwards neither appear in it nor
     * leave it, unlike Realm's RealmResults, which update live.
     */
    public RealmResults<E> findAll() {
        realm.check();
        Predicate<Object> match = matcher(groups.getLast());
        List<E> rows = new ArrayList<>();
        for (E o : source != null ? source : realm.store.all(clazz)) {
            if (o.isValid() && match.test(o)) rows.add(o);
        }
        return new RealmResults<>(realm, clazz, Store.sort(rows, sortFields, sortOrders));
    }

    public E findFirst() {
        List<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
