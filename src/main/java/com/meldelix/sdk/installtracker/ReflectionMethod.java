/*
 * Looks up one public method by name and parameter types and invokes it reflectively, turning
 * failures into logged errors and caller-supplied defaults. A null declaring class gives an empty
 * wrapper whose typed calls return the default, while a class lacking the method makes the
 * constructor throw IllegalArgumentException.
 */
package com.meldelix.sdk.installtracker;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectionMethod {
    private static final String LOG_TAG = ReflectionMethod.class.getSimpleName();
    private final Method mMethod;

    public ReflectionMethod(Class<?> declaringClass, String methodName, Class<?>... parameterTypes) {
        if (declaringClass == null) {
            this.mMethod = null;
        } else {
            try {
                // getMethod finds public methods only, including inherited ones.
                this.mMethod = declaringClass.getMethod(methodName, parameterTypes);
                return;
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public boolean hasMethod() {
        return this.mMethod != null;
    }

    public Object invokeObject(Object receiver, Object... args) {
        Object result = null;
        if (this.mMethod != null) {
            try {
                // Exceptions thrown inside the target and access failures are logged and leave the
                // result null; a null receiver suits static methods.
                result = this.mMethod.invoke(receiver, args);
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "error calling method " + this, e);
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "error calling method " + this, e);
            }
        }
        return result;
    }

    public <Type> Type invokeObjectOfType(Object receiver, Class<Type> resultType, Type defaultValue, Object... args) {
        if (this.mMethod == null) {
            return defaultValue;
        }
        Object result = invokeObject(receiver, args);
        // A null result passes through as null rather than the default, while a non-null result of
        // the wrong type, e.g. an Integer when String was asked, yields the default.
        if ((result == null) || (resultType.isInstance(result))) {
            Type typedResult = resultType.cast(result);
            return typedResult;
        }
        return defaultValue;
    }

    public String invokeString(Object receiver, String defaultValue, Object... args) {
        return invokeObjectOfType(receiver, String.class, defaultValue, args);
    }

    public boolean invokeBoolean(Object receiver, boolean defaultValue, Object... args) {
        // Using null as the inner default lets a missing, failed or mistyped call fall back to the
        // primitive defaultValue.
        Boolean result = invokeObjectOfType(receiver, Boolean.class, null, args);
        return result != null ? result.booleanValue() : defaultValue;
    }

    public int invokeInt(Object receiver, int defaultValue, Object... args) {
        Integer result = invokeObjectOfType(receiver, Integer.class, null, args);
        return result != null ? result.intValue() : defaultValue;
    }

    public String toString() {
        return this.mMethod == null ? "<null>" : this.mMethod.getName();
    }
}
