package com.meldelix.draw2;

import java.lang.reflect.Type;
import java.util.Map;

abstract class AbstractMapAdapter implements JsonSerializer<Map<?, ?>>, JsonDeserializer<Map<?, ?>> {

    protected static final JsonElement toJsonTree( final SerializationContext context, final Object src, final Type typeOfSrc ) {
        // Assumes the context is a SerializationContextImpl, so any other implementation throws
        // ClassCastException.
        return ( (SerializationContextImpl) context ).serialize(src, typeOfSrc, false);
    }
}
