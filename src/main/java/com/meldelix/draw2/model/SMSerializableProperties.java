/*
 * Contract for exposing an object's properties as a map or JSON string.
 */
package com.meldelix.draw2.model;

import java.util.Map;

public interface SMSerializableProperties {

    Map<String, Object> getMapWithProperties();

    String JSONStringWithWritableProperties();

    String JSONStringWithProperties();
}
