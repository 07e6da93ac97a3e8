package com.zaldelia.utils;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, a hidden platform class, through reflection.
 */
public class SystemProperties {

    public static String get(String key) {
        try {
            // Any reflection failure, such as the hidden class or method being unavailable, yields
            // null instead of an exception.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            Object value = m.invoke(null, key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the property as an int, or def when it is unset or not a number
     */
    public static int get(String key, int def) {
        try {
            String value = get(key);
            // Whitespace is trimmed first, so " 42 " gives 42; a blank value gives def.
            return value == null || value.trim().isEmpty() ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
