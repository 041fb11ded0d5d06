/*
 * Base for Gson adapters that both serialize and deserialize maps of any key and value types;
 * toJsonTree lets subclasses hand a nested value back to Gson's context.
 */
package com.meldelix.draw2;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

abstract class AbstractMapAdapter implements JsonSerializer<Map<?, ?>>, JsonDeserializer<Map<?, ?>> {

    protected static final JsonElement toJsonTree( final JsonSerializationContext context, final Object src, final Type typeOfSrc ) {
        return context.serialize(src, typeOfSrc);
    }
}
