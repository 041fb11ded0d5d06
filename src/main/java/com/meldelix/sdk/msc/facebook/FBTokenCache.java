package com.meldelix.sdk.msc.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.TokenCachingStrategy;

import java.util.Map;

/**
 * Keeps a Facebook session's token bundle in a preferences file of its own.
 */
public class FBTokenCache extends TokenCachingStrategy {

    private final SharedPreferences mPrefs;

    public FBTokenCache(Context context, String preferencesName) {
        mPrefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        return bundle;
    }

    @Override
    public void save(Bundle bundle) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }

    @Override
    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
