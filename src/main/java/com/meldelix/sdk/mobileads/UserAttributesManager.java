/*
 * Service interface for boolean user attributes: set writes through to the server, the setLocal
 * overloads change only the local copy, and fetch reloads server values.
 */
package com.meldelix.sdk.mobileads;

import java.util.Map;

/**
 * Keeps the user's boolean attributes locally and in step with the server.
 */
interface UserAttributesManager extends AdService {
    /**
     * Stores the value locally and sends it to the server.
     */
    void set(String name, boolean value);

    /**
     * Changes only the local value and sends nothing to the server.
     */
    void setLocal(String name, boolean value);

    /**
     * Applies attribute values read from the server.
     */
    void setLocal(Map<String, String> attrs);

    /**
     * @return the stored value, or null when it is unknown.
     */
    Boolean getBoolean(String name);

    /**
     * Reads the known attributes again from the server.
     */
    void fetch();
}
