package com.meldelix.sdk.installtracker;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectionMethod {
    private static final String LOG_TAG = ReflectionMethod.class.getSimpleName();
    private final Method mMethod;

    /**
     * A null class gives a method holder with no method, and its invokers return defaults. A
     * missing method on a class that is present throws IllegalArgumentException.
     */
    public ReflectionMethod(Class<?> paramClass, String paramString, Class<?>... paramVarArgs) {
        if (paramClass == null) {
            this.mMethod = null;
        } else {
            try {
                this.mMethod = paramClass.getMethod(paramString, paramVarArgs);
                return;
            } catch (NoSuchMethodException localNoSuchMethodException) {
                throw new IllegalArgumentException(localNoSuchMethodException);
            }
        }
    }

    public boolean hasMethod() {
        return this.mMethod != null;
    }

    /**
     * Errors thrown by the target or access errors are logged and yield null. Other exceptions
     * from invoke still propagate.
     */
    public Object invokeObject(Object paramObject, Object... paramVarArgs) {
        Object localObject = null;
        if (this.mMethod != null) {
            try {
                localObject = this.mMethod.invoke(paramObject, paramVarArgs);
            } catch (InvocationTargetException localInvocationTargetException) {
                Log.e(LOG_TAG, "error calling method " + this, localInvocationTargetException);
            } catch (IllegalAccessException localIllegalAccessException) {
                Log.e(LOG_TAG, "error calling method " + this, localIllegalAccessException);
            }
        }
        return localObject;
    }

    /**
     * A null result, or one of the expected type, is returned cast. A result of another type
     * returns the given default. For example, invokeInt on a method returning a String gives the
     * default value.
     */
    public <Type> Type invokeObjectOfType(Object paramObject, Class<Type> paramClass, Type paramType, Object... paramVarArgs) {
        if (this.mMethod == null) {
            return paramType;
        }
        Object localObject = invokeObject(paramObject, paramVarArgs);
        if ((localObject == null) || (paramClass.isInstance(localObject))) {
            Type localType1 = paramClass.cast(localObject);
            return (Type) localType1;
        }
        return paramType;
    }

    public String invokeString(Object paramObject, String paramString, Object... paramVarArgs) {
        return invokeObjectOfType(paramObject, String.class, paramString, paramVarArgs);
    }

    public boolean invokeBoolean(Object paramObject, boolean paramBoolean, Object... paramVarArgs) {
        // A null result maps to the default as well, so a method returning null Boolean gives the
        // default value.
        Boolean localBoolean = invokeObjectOfType(paramObject, Boolean.class, null, paramVarArgs);
        return localBoolean != null ? localBoolean.booleanValue() : paramBoolean;
    }

    public int invokeInt(Object paramObject, int paramInt, Object... paramVarArgs) {
        Integer localInteger = invokeObjectOfType(paramObject, Integer.class, null, paramVarArgs);
        return localInteger != null ? localInteger.intValue() : paramInt;
    }

    public String toString() {
        return this.mMethod == null ? "<null>" : this.mMethod.getName();
    }
}
