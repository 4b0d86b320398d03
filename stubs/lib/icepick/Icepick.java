// Stands in for Icepick's icepick.Icepick (frankiesardo:icepick, not served here): saves the
// @State fields of a target (its class and superclasses) into a Bundle and restores them, found
// by reflection. Keys follow Icepick's generated injectors: "<declaring class>$$Icepick.<field>".
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class Icepick {
    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        if (state == null) return;
        for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isState(f)) continue;
                String key = c.getName() + "$$Icepick." + f.getName();
                Object value = get(f, target);
                if (value == null) {
                    state.putString(key, null);
                } else if (value instanceof Integer) {
                    state.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    state.putBoolean(key, (Boolean) value);
                } else if (value instanceof Parcelable) {
                    state.putParcelable(key, (Parcelable) value);
                } else if (value instanceof Serializable) {
                    state.putSerializable(key, (Serializable) value);
                } else {
                    throw new IllegalArgumentException("@State field of unsupported type: " + f);
                }
            }
        }
    }

    /** A null state (nothing saved) or a missing key leaves a field as it is. */
    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) return;
        for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isState(f)) continue;
                String key = c.getName() + "$$Icepick." + f.getName();
                if (!state.containsKey(key)) continue;
                set(f, target, state.get(key));
            }
        }
    }

    /** Like Icepick, stops at the platform's classes (android.*, androidx.*, java.*). */
    private static boolean isFramework(Class<?> c) {
        return c.getName().startsWith("android") || c.getName().startsWith("java");
    }

    private static boolean isState(Field f) {
        return f.isAnnotationPresent(State.class) && !Modifier.isStatic(f.getModifiers());
    }

    private static Object get(Field f, Object target) {
        try {
            f.setAccessible(true);
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object target, Object value) {
        try {
            f.setAccessible(true);
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
