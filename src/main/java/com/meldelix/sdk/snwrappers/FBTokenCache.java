/*
 * Copies the Facebook SDK's token bundle into a shared preferences file and back again. save walks
 * the bundle's keys and writes each supported type through one editor, committed at the end. load
 * reads every stored entry and rebuilds a Bundle, and clear empties the file. Both methods test
 * types in the same order, so a value comes back as the type it was saved as, except that a string
 * list is held as a set and so also loses duplicates.
 */
package com.meldelix.sdk.snwrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.TokenCachingStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the Facebook session's token bundle in its own shared preferences file, so a later
 * session can be restored from it. Strings, numbers, booleans and string lists are kept; a list
 * comes back as an ArrayList without its order.
 */
public class FBTokenCache extends TokenCachingStrategy
{
    /**
     * One preferences file per cacheName; every method reads or writes only this file, so two
     * caches built with the same name share their entries.
     */
    private final SharedPreferences mCache;

    public FBTokenCache(Context context, String cacheName)
    {
        mCache = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load()
    {
        Bundle bundle = new Bundle();
        // getAll returns every key in the file, so keys written there by other code also enter the
        // bundle when their type is handled; values of any other type, such as float, are skipped.
        for (Map.Entry<String, ?> entry : mCache.getAll().entrySet())
        {
            Object value = entry.getValue();
            if (value instanceof String)
            {
                bundle.putString(entry.getKey(), (String) value);
            }
            else if (value instanceof Long)
            {
                bundle.putLong(entry.getKey(), (Long) value);
            }
            else if (value instanceof Integer)
            {
                bundle.putInt(entry.getKey(), (Integer) value);
            }
            else if (value instanceof Boolean)
            {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            }
            else if (value instanceof Set)
            {
                // The unchecked cast assumes each stored set holds strings, which holds for sets
                // written by save.
                bundle.putStringArrayList(entry.getKey(), new ArrayList<String>((Set<String>) value));
            }
        }
        return bundle;
    }

    @Override
    public void save(Bundle bundle)
    {
        SharedPreferences.Editor editor = mCache.edit();
        // Bundle value types not tested below, such as a String array, match no branch and are not
        // written, so they are absent after load.
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            if (value instanceof String)
            {
                editor.putString(key, (String) value);
            }
            else if (value instanceof Long)
            {
                editor.putLong(key, (Long) value);
            }
            else if (value instanceof Integer)
            {
                editor.putInt(key, (Integer) value);
            }
            else if (value instanceof Boolean)
            {
                editor.putBoolean(key, (Boolean) value);
            }
            else if (value instanceof List)
            {
                // A list such as [a, b, a] is stored as the set {a, b}; the cast assumes the
                // elements are strings.
                editor.putStringSet(key, new HashSet<String>((List<String>) value));
            }
            else if (value == null)
            {
                // A null value deletes any earlier entry for the key instead of storing null.
                editor.remove(key);
            }
        }
        // commit writes synchronously, so the entries are on disk when save returns.
        editor.commit();
    }

    @Override
    public void clear()
    {
        // Removes every key in the file, including keys that save did not write.
        mCache.edit().clear().commit();
    }
}
