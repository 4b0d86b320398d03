// Stands in for Realm Java's @Ignore (io.realm.annotations): marks a field that is not stored:
// copies get the constructor's value. Kept at run time so the stand-in store (io/realm/Store.java)
// can read it by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
