/*
 * Stand-in for com.google.firebase.database.core.utilities.encoding.CustomClassMapper (Firebase
 * Realtime Database, served by no registry): turns what the app writes into the tree's plain
 * values, and a plain value into the class the app asks for.
 */
package com.google.firebase.database.core.utilities.encoding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class CustomClassMapper {

    /**
     * Strings and booleans stay; whole numbers become Long and others Double; maps, lists (keyed
     * by index) and beans (by their public fields) become a TreeMap of children, where null and
     * empty children are left out.
     */
    public static Object convertToPlainJavaTypes(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e18 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> children = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(children, String.valueOf(index++), item);
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    try {
                        putChild(children, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        Object child = convertToPlainJavaTypes(value);
        if (child != null) {
            children.put(key, child);
        }
    }

    public static <T> T convertToCustomClass(Object value, Class<T> type) {
        if (value != null && !type.isInstance(value)) {
            throw new IllegalArgumentException("Can't convert a " + value.getClass().getName() + " to " + type.getName());
        }
        return type.cast(value);
    }
}
