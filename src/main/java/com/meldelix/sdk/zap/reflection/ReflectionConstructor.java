package com.meldelix.sdk.zap.reflection;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Contains a method to reflect call against a constructor.
 */
public class ReflectionConstructor {

    private static final String LOG_TAG = ReflectionConstructor.class.getSimpleName();

    private final Constructor<?> mConstructor;

    /**
     * @param clazz          The class
     * @param parameterTypes The types of the parameters
     * @throws IllegalArgumentException if a constructor was not found on the given class
     */
    public ReflectionConstructor(final Class<?> clazz, final Class<?>... parameterTypes) {
        // A null class yields an empty wrapper instead of an error, so a class that failed to load
        // in ReflectionClass.load degrades to hasConstructor() returning false.
        if(null == clazz) {
            mConstructor = null;
        } else {
            try {
                // getConstructor finds only public constructors whose parameter types match
                // exactly; a missing one is a programming error and is rethrown unchecked.
                mConstructor = clazz.getConstructor(parameterTypes);
            }
            catch(NoSuchMethodException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * @return true if a constructor was found that can be used to create a new instance of the class
     */
    public boolean hasConstructor() {
        return null != mConstructor;
    }

    /**
     * Uses the wrapped constructor to create a new instance of the class with the given arguments
     *
     * @param args The arguments to the constructor
     * @return The new instance that was created, or null if it could not be created
     */
    public Object invoke(final Object... args) {
        Object constructorObject = null;
        // With no constructor every call returns null; each reflective failure below is logged and
        // also ends in null, so callers cannot tell failure from absence.
        if(null != mConstructor) {
            try {
                constructorObject = mConstructor.newInstance(args);
            }
            catch(InvocationTargetException e) {
                Log.e(LOG_TAG, "error calling constuctor " + this, e);
            }
            catch(IllegalAccessException e) {
                Log.e(LOG_TAG, "error calling constuctor " + this, e);
            }
            catch(IllegalArgumentException e) {
                Log.e(LOG_TAG, "error calling constuctor " + this, e);
            }
            catch(InstantiationException e) {
                Log.e(LOG_TAG, "error calling constuctor " + this, e);
            }
        }
        return constructorObject;
    }

    @Override
    public String toString() {
        // Labels log messages with the declaring class name, or "<null>" for an empty wrapper.
        String labelString = "<null>";
        if(null != mConstructor) {
            Class<?> declaringClass = mConstructor.getDeclaringClass();
            labelString = declaringClass.getName();
        }
        return labelString;
    }
}
