/*
 * Loads a class by its fully qualified name through this class's loader, logging and returning
 * null instead of throwing when it cannot be found.
 */
package com.meldelix.sdk.installtracker;

import android.util.Log;

public class ReflectionClass {
    private static final String LOG_TAG = ReflectionClass.class.getSimpleName();
    
    private ReflectionClass() {
    }
    
    public static Class<?> load(String className) {

        try {
            return ReflectionClass.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, className + " could not be found");
        }
        return null;
    }
}
