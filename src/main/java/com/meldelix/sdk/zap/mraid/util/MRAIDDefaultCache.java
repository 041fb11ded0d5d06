package com.meldelix.sdk.zap.mraid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.mraid.MRAIDCache;

public class MRAIDDefaultCache implements MRAIDCache {
    private static final String DefaultCacheName = "com.meldelix.MRAIDCache";

    private final String mCacheName;
    private SharedPreferences mCache;

    public MRAIDDefaultCache() {
        this(DefaultCacheName);
    }

    public MRAIDDefaultCache(String cacheName) {
        mCacheName = cacheName;
    }

    @Override
    public void cacheGet(Context context, String key, CompletionBlock<String> block) {
        SharedPreferences cache = getDefaultCache(context);
        block.onComplete(cache.getString(key, null));
    }

    @Override
    public void cacheSet(Context context, String key, String value) {
        SharedPreferences cache = getDefaultCache(context);
        SharedPreferences.Editor editor = cache.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public void cacheRemove(Context context, String key) {
        SharedPreferences cache = getDefaultCache(context);
        SharedPreferences.Editor editor = cache.edit();
        editor.remove(key);
        editor.commit();
    }

    @Override
    public void clear(Context context) {
        SharedPreferences cache = getDefaultCache(context);
        SharedPreferences.Editor editor = cache.edit();
        editor.clear();
        editor.commit();
    }

    protected SharedPreferences getDefaultCache(Context context) {
        if (mCache == null) {
            mCache = context.getSharedPreferences(mCacheName, Context.MODE_PRIVATE);
        }
        return mCache;
    }

}
