package com.meldelix.sdk.zap.reflection;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Contains methods to reflect set and get a field.
 */
public class ReflectionField {

    private static final String LOG_TAG = ReflectionField.class.getSimpleName();

    private final Field mField;

    /**
     * @param clazz     The class
     * @param fieldName The name of the field
     * @throws IllegalArgumentException If a field with the given name does not exist in the given class
     */
    public ReflectionField(final Class<?> clazz, final String fieldName) {
        // As with the other wrappers, a null class gives an empty wrapper instead of throwing,
        // while a class lacking the public field throws IllegalArgumentException.
        if(null == clazz) {
            mField = null;
        } else {
            try {
                // getField sees only public fields, including inherited ones; a static field can
                // then be read with a null object.
                mField = clazz.getField(fieldName);
            }
            catch(NoSuchFieldException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * @return true if the field exists and was found
     */
    public boolean hasMethod() {
        return null != mField;
    }

    /**
     * Sets the field on the given object to the first given argument
     *
     * @param object The object referenced by the field
     * @param args   The value to store, passed as the first argument
     */
    public void setObject(final Object object, final Object... args) {
        // The first argument is stored in the field on the object.
        if(null != mField) {
            try {
                mField.set(object, args[0]);
            }
            catch(IllegalAccessException e) {
                Log.e(LOG_TAG, "error setting field " + this, e);
            }
        }
    }

    /**
     * Gets the value stored at the given field of the given type
     *
     * @param object       The object referenced by the field
     * @param returnClass  The class of the object to return
     * @param defaultValue the value to return if the field value is not of the given type
     * @param <Type>       The class of the object to return
     * @return The value stored in the field, or null if the field was not found
     */
    public <Type> Type getObjectOfType(final Object object, final Class<Type> returnClass, Type defaultValue) {
        // An empty wrapper returns null even when a default was supplied; only a type mismatch
        // yields defaultValue.
        if(null == mField) {
            defaultValue = null;
        } else {
            Object fieldValue = null;
            try {
                fieldValue = mField.get(object);
            }
            catch(IllegalAccessException e) {
                Log.e(LOG_TAG, "error getting field " + this, e);
            }
            // A null value, including one left null after an access error, is cast and returned as
            // null instead of the default; getInt relies on this to map null to its own default.
            if(null == fieldValue || returnClass.isInstance(fieldValue) == true) {
                defaultValue = returnClass.cast(fieldValue);
            }
        }
        return defaultValue;
    }

    /**
     * @param object       The object referenced by the field
     * @param defaultValue the value to return if the field value is not a string
     * @return The string object stored at the given field
     */
    public String getString(final Object object, final String defaultValue) {
        return getObjectOfType(object, String.class, defaultValue);
    }

    /**
     * @param object       The object referenced by the field
     * @param defaultValue the default value to return if the field is not found
     * @return The int object stored at the given field
     */
    public int getInt(final Object object, final int defaultValue) {
        // Passing null as the default lets a missing, null or non-Integer value all fall back to
        // defaultValue, e.g. a Long field value of 5 returns the default, not 5.
        final Integer intWrapper = getObjectOfType(object, Integer.class, null);
        return null != intWrapper ? intWrapper : defaultValue;
    }

    @Override
    public String toString() {
        String labelString = "<null>";
        if(null != mField) {
            labelString = mField.getName();
        }
        return labelString;
    }
}
