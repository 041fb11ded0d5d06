/*
 * Writes an object's declared fields by name through reflection, including private and final ones.
 */
package com.meldelix.sdk.msc.api;

import java.lang.reflect.Field;

class MscReflectionUtils {
    /**
     * Looks only at fields declared directly on the object's runtime class, so inherited fields
     * raise NoSuchFieldException; setAccessible lets private and final instance fields be written.
     */
    private static Field getAccessibleField(Object obj, String fieldName)
        throws NoSuchFieldException {

        Class<?> clazz = obj.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);

        return field;
    }

    public static void setObjectField(Object obj, String fieldName, Object value)
        throws IllegalAccessException, NoSuchFieldException {
        Field field = getAccessibleField(obj, fieldName);

        field.set(obj, value);
    }

    public static void setLongField(Object obj, String fieldName, long value)
        throws IllegalAccessException, NoSuchFieldException {
        Field field = getAccessibleField(obj, fieldName);

        field.setLong(obj, value);
    }

    public static void setIntField(Object obj, String fieldName, int value)
        throws IllegalAccessException, NoSuchFieldException {
        Field field = getAccessibleField(obj, fieldName);

        field.setInt(obj, value);
    }
}
