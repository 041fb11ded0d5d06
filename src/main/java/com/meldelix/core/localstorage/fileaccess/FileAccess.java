/*
 * Declares file storage operations where each path is resolved against a root picked by a
 * FileType. In FileAccessManager those roots come from the Context passed to init, so init comes
 * before the other calls.
 */
package com.meldelix.core.localstorage.fileaccess;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

public interface FileAccess {
    /**
     * Each constant combines two choices, external or internal storage and cache or persistent
     * files, which the two predicates below test separately.
     */
    public enum FileType {
        EXTERNAL, EXTERNAL_CACHE, INTERNAL, INTERNAL_CACHE;

        public boolean isExternalType() {
            return this == EXTERNAL || this == EXTERNAL_CACHE;
        }

        public boolean isCacheType() {
            return this == EXTERNAL_CACHE || this == INTERNAL_CACHE;
        }
    }

    /**
     * FileAccessManager keeps the application context and ignores a null argument.
     */
    public void init(Context context);
    public File getFileObject(String filepath, FileType type);
    public boolean saveToFile(String filepath, CharSequence data, FileType type);
    public boolean saveToFile(String filepath, byte[] data, FileType type);
    public boolean saveToFile(String filepath, InputStream data, FileType type);
    public boolean appendToFile(String filepath, CharSequence data, FileType type);
    public boolean appendToFile(String filepath, byte[] data, FileType type);
    public String readFileText(String filepath, FileType type);
    public byte[] readFileBytes(String filepath, FileType type);
    public boolean isExternalStorageConnected();
    public boolean delete(String filepath, FileType type, boolean alsoDeleteNestedDirectories);
    public boolean moveFile(String filepathFrom, String filepathTo, boolean keepExistingTo, FileType fileType);
    public SerializableObject readObject(String filepath, FileType type);
    public boolean writeObject(String filepath, SerializableObject object, FileType type);
}
