package com.meldelix.sdk.zap.reflection;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Contains methods to reflect call against a method.
 */
public class ReflectionMethod {

    private static final String LOG_TAG = ReflectionMethod.class.getSimpleName();

    private final Method mMethod;

    /**
     * @param methodClass    The class
     * @param methodName     The name of the method
     * @param parameterTypes The types of the parameters
     * @throws IllegalArgumentException If a method with the given name does not exist in the given class
     */
    public ReflectionMethod(final Class<?> methodClass, final String methodName, final Class<?>... parameterTypes) {
        // A null class gives an empty wrapper; a class lacking a matching public method makes the
        // constructor throw IllegalArgumentException instead.
        if(null == methodClass) {
            mMethod = null;
        } else {
            try {
                // getMethod matches the name and exact parameter types among public methods,
                // inherited ones included.
                mMethod = methodClass.getMethod(methodName, parameterTypes);
            }
            catch(NoSuchMethodException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * @return true if the method exists and was found
     */
    public boolean hasMethod() {
        return null != mMethod;
    }

    /**
     * Calls the method on the given object with the given arguments using reflection, and returns
     * the object returned by the function.
     *
     * @param object    The object to call the method on
     * @param arguments The arguments to pass to the method
     * @return The object returned by the requested method
     */
    public Object invokeObject(final Object object, final Object... arguments) {
        Object resultObject = null;
        // An empty wrapper, a void method, a method that returns null and a failed call all come
        // back as null here.
        if(null != mMethod) {
            try {
                // A static method ignores object; for an instance method a null object or
                // unsuitable arguments throw unchecked exceptions that are not caught here.
                resultObject = mMethod.invoke(object, arguments);
            }
            catch(InvocationTargetException e) {
                // Only the checked reflective exceptions are logged and swallowed; an exception
                // thrown by the target arrives wrapped here.
                Log.e(LOG_TAG, "error calling method " + this, e);
            }
            catch(IllegalAccessException e) {
                Log.e(LOG_TAG, "error calling method " + this, e);
            }
        }
        return resultObject;
    }

    /**
     * Calls the method on the given object with the given arguments using reflection, and returns
     * the result if it is of the given type, or `fallback` if it is not.
     *
     * @param object      The object to call the method on
     * @param resultType  The class of the object to expect to be returned
     * @param fallback    The value to return if the object returned from the method is not of the right type.
     * @param arguments   The arguments to pass to the method
     * @param <ReturnType> The type of the object to return
     * @return The object returned by the requested method if it is the correct type, `fallback` if it is not,
     * or null if the method was not found
     */
    public <ReturnType> ReturnType invokeObjectOfType(final Object object,
                                                      final Class<ReturnType> resultType,
                                                      ReturnType fallback,
                                                      final Object... arguments) {
        // A missing method returns null, not fallback, so fallback covers only a result of the
        // wrong type.
        if(null == mMethod) {
            fallback = null;
        } else {
            final Object resultObject = invokeObject(object, arguments);
            // A null result, including a failed call, is returned as null rather than fallback,
            // since casting null succeeds.
            if(null == resultObject || resultType.isInstance(resultObject) == true) {
                fallback = resultType.cast(resultObject);
            }
        }
        return fallback;
    }

    /**
     * Calls the method on the given object with the given arguments using reflection, and returns
     * the result if it is of type String, or `fallback` if it is not.
     *
     * @param object    The object to call the method on
     * @param fallback  The value to return if the object returned from the method is not of the right type.
     * @param arguments The arguments to pass to the method
     * @return The object returned by the requested method if it is a string, or `fallback` if it is not
     */
    public String invokeString(final Object object, final String fallback, final Object... arguments) {
        return invokeObjectOfType(object, String.class, fallback, arguments);
    }

    /**
     * Calls the method on the given object with the given arguments using reflection, and returns
     * the result if it is of type Boolean, or `fallback` if it is not.
     *
     * @param object    The object to call the method on
     * @param fallback  The value to return if the method cannot be called, or the object returned
     *                  from the method is not of the right type.
     * @param arguments The arguments to pass to the method
     * @return The object returned by the requested method if it is a Boolean, or `fallback`
     */
    public boolean invokeBoolean(final Object object, final boolean fallback, final Object... arguments) {
        // Passing null as fallback means a missing method, failure, null result or non-Boolean
        // result all end in the primitive fallback.
        final Boolean resultBool = invokeObjectOfType(object, Boolean.class, null, arguments);
        return null != resultBool ? resultBool.booleanValue() : fallback;
    }

    /**
     * Calls the method on the given object with the given arguments using reflection, and returns
     * the result if it is of type Integer, or `fallback` if it is not.
     *
     * @param object    The object to call the method on
     * @param fallback  The value to return if the method cannot be called, or the object returned
     *                  from the method is not of the right type.
     * @param arguments The arguments to pass to the method
     * @return The object returned by the requested method if it is an Integer, or `fallback`
     */
    public int invokeInt(final Object object, final int fallback, final Object... arguments) {
        // As with invokeBoolean, every case lacking an Integer result maps to fallback; a Long
        // result of 7 returns fallback, not 7.
        final Integer resultInt = invokeObjectOfType(object, Integer.class, null, arguments);
        return null != resultInt ? resultInt.intValue() : fallback;
    }

    @Override
    public String toString() {
        String labelString = "<null>";
        if(null != mMethod) {
            labelString = mMethod.getName();
        }
        return labelString;
    }
}
