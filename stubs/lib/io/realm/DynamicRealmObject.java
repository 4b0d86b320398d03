// Stands in for Realm Java's io.realm.DynamicRealmObject: a stored object read and written by
// field name (through the stand-in store's reflection).
package io.realm;

import java.lang.reflect.Field;

public class DynamicRealmObject {
    private final RealmObject object;

    DynamicRealmObject(RealmObject object) {
        this.object = object;
    }

    public String getString(String fieldName) {
        return (String) Store.get(Store.field(object.getClass(), fieldName), object);
    }

    public void setString(String fieldName, String value) {
        Store.set(Store.field(object.getClass(), fieldName), object, value);
    }

    public void setInt(String fieldName, long value) {
        Field f = Store.field(object.getClass(), fieldName);
        Store.set(f, object, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) value : (Object) value);
    }
}
