/*
 * Lazy singleton over the default SharedPreferences of the application context: each accessor
 * fetches the preferences anew, resource-id variants turn the id into its entry name first, and
 * every write commits. The context is captured once, so getInstance must run after
 * SomethingApplication has its app context.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldelix.draw2.app.SomethingApplication;

import java.util.Set;

/**
 * The app's settings, kept in the default shared preferences. A setting named by a resource id is
 * stored under that resource's entry name.
 */
public class SettingsStore {
    /**
     * Sound uses this fixed string key rather than a resource entry name.
     */
    private static final String KEY_SOUND = "settings_key_sound";
    private static SettingsStore instance;

    private final Context context;

    private SettingsStore(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first callers on different threads still get one instance.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore(SomethingApplication.getAppContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gives the bare name, e.g. an id declared as R.bool.notify_chat is stored under
     * "notify_chat"; an id with no resource makes getResourceEntryName throw
     * Resources.NotFoundException.
     */
    private String key(int resId) {
        return context.getResources().getResourceEntryName(resId);
    }

    public boolean getBoolean(int resId, boolean defaultValue) {
        return getBoolean(key(resId), defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /**
     * putBoolean and setBoolean(int, boolean) store exactly the same way; both end in the
     * string-key setBoolean.
     */
    public void putBoolean(int resId, boolean value) {
        setBoolean(key(resId), value);
    }

    public void setBoolean(int resId, boolean value) {
        setBoolean(key(resId), value);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes on the calling thread and its success result is dropped.
        prefs().edit().putBoolean(key, value).commit();
    }

    /**
     * Alert settings are on unless turned off.
     */
    public boolean isEnabled(String key) {
        return getBoolean(key, true);
    }

    /**
     * Sound defaults to on until a false is stored.
     */
    public boolean isSoundEnabled() {
        return getBoolean(KEY_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        setBoolean(KEY_SOUND, enabled);
    }

    public int getInt(int resId, int defaultValue) {
        return prefs().getInt(key(resId), defaultValue);
    }

    public void putInt(int resId, int value) {
        prefs().edit().putInt(key(resId), value).commit();
    }

    public long getLong(int resId, long defaultValue) {
        return prefs().getLong(key(resId), defaultValue);
    }

    public void putLong(int resId, long value) {
        prefs().edit().putLong(key(resId), value).commit();
    }

    public void setLong(int resId, long value) {
        putLong(resId, value);
    }

    public String getString(int resId, String defaultValue) {
        return prefs().getString(key(resId), defaultValue);
    }

    public void putString(int resId, String value) {
        prefs().edit().putString(key(resId), value).commit();
    }

    public void setString(int resId, String value) {
        putString(resId, value);
    }

    public void remove(int resId) {
        prefs().edit().remove(key(resId)).commit();
    }

    public Set<String> getStringSet(int resId, Set<String> defaultValue) {
        return prefs().getStringSet(key(resId), defaultValue);
    }

    public void putStringSet(int resId, Set<String> value) {
        prefs().edit().putStringSet(key(resId), value).commit();
    }
}
