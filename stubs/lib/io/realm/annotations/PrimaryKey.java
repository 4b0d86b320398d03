// Stands in for Realm Java's @PrimaryKey (io.realm.annotations): marks the field whose value
// identifies an object (createObject(Class, key), copyToRealmOrUpdate). Kept at run time so the
// stand-in store (io/realm/Store.java) can read it by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
