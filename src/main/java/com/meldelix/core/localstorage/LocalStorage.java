/*
 * Holds the single process-wide access point to preference storage and file storage.
 */
package com.meldelix.core.localstorage;

import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.core.localstorage.fileaccess.FileAccessManager;
import com.meldelix.core.localstorage.preferences.Prefs;
import com.meldelix.core.localstorage.preferences.PrefsManager;

public enum LocalStorage {
    INSTANCE;
    
    
    /**
     * These start as the PrefsManager and FileAccessManager singletons; the setters swap in any
     * other implementation, and later getter calls return the replacement.
     */
    private Prefs mPreferencesManager = PrefsManager.INSTANCE;
    private FileAccess mFileAccessManager = FileAccessManager.INSTANCE;
    
    
    public Prefs getPrefsManager() {
        return mPreferencesManager;
    }
    
    public void setPrefsManager(Prefs prefsManager) {
        this.mPreferencesManager = prefsManager;
    }
    
    public FileAccess getFileAccessManager() {
        return mFileAccessManager;
    }
    
    public void setFileAccessManager(FileAccess fileAccessManager) {
        this.mFileAccessManager = fileAccessManager;
    }

}
