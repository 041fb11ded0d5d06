/*
 * Gson exclusion strategy that drops whole classes, and any field whose declared type is such a
 * class, using one shared predicate.
 */
package com.meldelix.draw2;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Excludes all anonymous and local classes from serialization, except Enum classes.
 */
final class AnonymousAndLocalExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField( final FieldAttributes f ) {

        final Class<?> clazz = f.getDeclaredClass();
        return isAnonymousOrLocal(clazz);
    }

    @Override
    public boolean shouldSkipClass( final Class<?> clazz ) {

        return isAnonymousOrLocal(clazz);
    }

    private boolean isAnonymousOrLocal( final Class<?> clazz ) {

        // The enum check comes first because enum constants with bodies are anonymous subclasses,
        // so without it those constants would be skipped.
        return !Enum.class.isAssignableFrom(clazz) && ( clazz.isAnonymousClass() || clazz.isLocalClass() );
    }
}
