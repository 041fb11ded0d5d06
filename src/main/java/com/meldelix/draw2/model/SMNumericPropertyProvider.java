package com.meldelix.draw2.model;

/**
 * Interface which must be implemented by objects capable of resolving instances of {@link Number}
 * based on a provide key.
 */
public interface SMNumericPropertyProvider {

    /**
     * Attempts to resolve the integer representation of the property identifier by the provided key.
     * @param key       The key to search for.
     * @param fallback  The fallback value returned if the key cannot be found.
     * @return          The integer value of the key or default value if unsuccessful.
     */
    int getIntForKey(String key, int fallback);

    /**
     * Attempts to resolve the Number property by the provided key.
     * @param key       The key to search for.
     * @param fallback  The fallback value returned if the key cannot be found.
     * @return          The number value of the key or default value if unsuccessful.
     */
    Number getNumberForKey(String key, Number fallback);
}
