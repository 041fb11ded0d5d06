/*
 * Loads typefaces from app assets, caches them per asset path behind soft references, and applies
 * them to views. applyTypeface goes through loadTypeface, so repeated calls reuse one Typeface
 * until the garbage collector clears its reference.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class TypefaceHelper {

    /**
     * Keyed by asset path; values are soft references, so the collector may reclaim a typeface and
     * loadTypeface then recreates it.
     */
    private static final Hashtable<String, SoftReference<Typeface>> typefaceCache = new Hashtable<String, SoftReference<Typeface>>();

    public static boolean applyTypeface( final View textView, final Context context, final String typefacePath ) {

        if ( !TextUtils.isEmpty(typefacePath) ) {
            try {
                final Typeface typeface = loadTypeface(context, typefacePath);

                // A failed asset load or a failed cast lands in the catch, so the method returns
                // false instead of throwing.
                if ( textView instanceof TextView ) {
                    ( (TextView) textView ).setTypeface(typeface);
                }
                else {
                    ( (Button) textView ).setTypeface(typeface);
                }

                return true;
            }
            catch ( final Exception ex ) {
                // If any exceptions are thrown, ignore.
            }
        }

        return false;
    }

    public static Typeface loadTypeface( final Context context, final String typefacePath ) {

        Typeface typeface = null;
        // Lookup and creation share one lock, so two threads asking for the same path don't both
        // create the typeface.
        synchronized ( typefaceCache ) {

            if ( typefaceCache.get(typefacePath) != null ) {
                final SoftReference<Typeface> ref = typefaceCache.get(typefacePath);
                if ( ref.get() != null ) {
                    typeface = ref.get();
                }
            }
            // Reached on a cache miss or a cleared reference; the new typeface replaces the stale
            // entry under the same key.
            if ( typeface == null ) {
                typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
                typefaceCache.put(typefacePath, new SoftReference<Typeface>(typeface));
            }
        }
        return typeface;
    }
}
