package com.meldelix.draw2;


import java.lang.reflect.Constructor;

/**
 * Holds an LRU cache of constructors keyed by their class.
 */
final class ConstructorCache {

    /**
     * Accessible no-arg constructor of PrivateConstructorTarget, or null if it could not be obtained.
     */
    private static final Constructor<PrivateConstructorTarget> DEFAULT_CONSTRUCTOR = findPrivateConstructor();

    private final Cache<Class<?>, Constructor<?>> constructorCache;

    public ConstructorCache() {
        // Default capacity of 200 constructors.
        this(200);
    }

    public ConstructorCache( final int maxSize ) {
        // LRU eviction means that once maxSize entries are stored, adding more drops the least
        // recently used one.
        constructorCache = new LruCache<Class<?>, Constructor<?>>(maxSize);
    }

    /**
     * Looks up the accessible no-arg constructor of PrivateConstructorTarget.
     * 
     * @return The constructor, or null if it could not be obtained.
     */
    private static final Constructor<PrivateConstructorTarget> findPrivateConstructor() {
        Constructor<PrivateConstructorTarget> constructor = null;
        try {
            constructor = getAccessibleConstructor(PrivateConstructorTarget.class);
        }
        catch ( final Exception ignored ) {

        }
        return constructor;
    }

    /**
     * Uses clazz.getDeclaredConstructor() to get the constructor of a target class and makes it accessible.
     * 
     * @param clazz The class that needs to have it's constructor invoked.
     * @return A constructor for the target class, clazz, or null if it could not be obtained.
     */
    private static <T> Constructor<T> getAccessibleConstructor( final Class<T> clazz ) {

        Constructor<T> constructor;
        try {
            // Only a declared no-arg constructor is looked up. Classes without one yield null.
            constructor = clazz.getDeclaredConstructor();
            // setAccessible lets a private constructor such as PrivateConstructorTarget's be
            // invoked.
            constructor.setAccessible(true);
        }
        catch ( final Exception ignored ) {
            constructor = null;
        }
        return constructor;
    }
}
