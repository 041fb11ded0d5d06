package com.meldelix.sdk.zap.reflection;

import android.util.Log;

/**
 * A class to load and access a class
 */
public class ReflectionClass {

    private static final String LOG_TAG = ReflectionClass.class.getSimpleName();

    private ReflectionClass() {
        // Prevent instantiation of utility class
    }

    /**
     * Loads the given class for reflection, or returns null if it cannot be loaded
     *
     * @param classname the class name
     * @return The given Class object or null
     */
    public static Class<?> load(String classname) {

        Class<?> clazz;
        try {
            // The loader of this class is used, not the thread context loader, so only classes
            // visible to the SDK's own loader can be found.
            final ClassLoader loader = ReflectionClass.class.getClassLoader();
            clazz = loader.loadClass(classname);
        }
        catch(ClassNotFoundException e) {
            // A missing class is logged and reported as null rather than thrown, so callers may
            // pass the result straight to the Reflection wrappers, which accept null.
            Log.e(LOG_TAG, classname + " could not be found");
            clazz = null;
        }
        return clazz;
    }
}
