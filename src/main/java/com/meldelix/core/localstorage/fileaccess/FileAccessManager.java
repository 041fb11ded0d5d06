package com.meldelix.core.localstorage.fileaccess;

import android.content.Context;
import android.os.Environment;

import com.meldelix.core.util.FileUtils;
import com.meldelix.core.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public enum FileAccessManager implements FileAccess {
    INSTANCE;
    
    private final static String LOG_TAG = "FileAccessManager";
    
    /**
     * Stays null until init gets a non-null context; root lookups throw NullPointerException
     * before that.
     */
    private Context mContext;
    
    /**
     * Also creates the parent directories of path under location, so calling it has side effects
     * even when the caller later writes nothing. Rejects a null location, a null or empty path,
     * and a path ending in "/".
     */
    private boolean verifyPath(File location, String path) {
        boolean validPath = false;
        
        if (location == null) {
            Log.e(LOG_TAG, "Location cannot be null when verifying path");
        } else if (path == null || (path != null && path.length() == 0)) {
            Log.e(LOG_TAG, "Path is null or empty");
        } else if (path.lastIndexOf(("/")) == path.length()-1) {
            Log.e(LOG_TAG, "Path to file is a directory.  'path' String ends with '/'");
        } else {
            // For "a/b.txt" this creates "a" under location; a plain "b.txt" needs no directories.
            if (path.split("/").length > 1) {
                validPath = FileUtils.createDirectories(location, path.substring(0, path.lastIndexOf("/")));
            } else {
                //only the filename was provided and no directory structure
                validPath = true;
            }
            
            if (!validPath) {
                Log.e(LOG_TAG, "Unable to create directories needed to save file");
            }
        }
        
        return validPath;
    }
    
    @Override
    public void init(Context context) {
        if (context != null) {
            // The application context is kept so this singleton does not hold on to an Activity.
            mContext = context.getApplicationContext();            
        }
    }

    @Override
    public boolean isExternalStorageConnected() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Returns null for external types when storage is not mounted, or when the platform gives no
     * directory; callers must treat null as failure.
     */
    private File getRootLocation(FileType fileType) {
        File location = null;
        
        if (fileType.isExternalType()) {
            if (isExternalStorageConnected()) {
                if (fileType.isCacheType()) {
                    location = mContext.getExternalCacheDir();
                } else {
                    location = mContext.getExternalFilesDir(null);
                }
            }
        } else {
            if (fileType.isCacheType()) {
                location = mContext.getCacheDir();
            } else {
                location = mContext.getFilesDir();
            }
        }
        
        if (location == null) {
            Log.e(LOG_TAG, "Could not acquire storage location " + fileType.toString());
        }
        
        return location;
    }
    
    @Override
    public File getFileObject(String filepath, FileType fileType) {
        File file = null;
        
        File rootLocation = getRootLocation(fileType);
        
        if (rootLocation != null) {
            // No path checks here, so filepath may name a directory or a file that does not exist.
            file = new File(rootLocation, filepath);
        }
        
        return file;
    }

    /**
     * Save to file the string value provided.  Creates the directories needed 
     * for file saving.
     * 
     * @param filepath path to saved file
     * @param data what you want saved to file
     * @return whether or not this was successful
     */
    @Override
    public boolean saveToFile(String filepath, CharSequence data, FileType fileType) {
        boolean saved = false;
        
        if (data != null) {
            // Uses the platform default charset; readFileText decodes with the same default.
            saved = saveToFile(filepath, data.toString().getBytes(), fileType);
        }
        
        return saved;
    }

    /**
     * Save to a file the array of bytes provided.  Creates directories needed
     * for the file if necessary.
     * 
     * @param filepath the path to the file
     * @param data the array of bytes
     * @return whether or not this was successful
     */
    @Override
    public boolean saveToFile(String filepath, byte[] data, FileType fileType) {
        boolean saved = false;
        File location = getRootLocation(fileType);
        
        if (verifyPath(location, filepath)) {
            // A null data array fails without writing, but only after verifyPath has already
            // created the directories.
            if (data != null) {
                saved = FileUtils.saveToFile(location, filepath, data, false);
            }
        }
        
        return saved;
    }
    
    /**
     * Save to a file the InputStream data provided.  Creates directories as 
     * needed to save the file.
     * 
     * @param filepath the path to the file
     * @param data the InputStream data to save
     * @return whether or not this was successful
     */
    @Override
    public boolean saveToFile(String filepath, InputStream data, FileType fileType) {
        boolean saved = false;
        File location = getRootLocation(fileType);
        
        if (verifyPath(location, filepath)) {
            if (data != null) {
                saved = FileUtils.saveToFile(location, filepath, data, false);
            }
        }
        
        return saved;
    }
    
    /**
     * Append to the file at the file path specified the data as a string.
     * 
     * @param filepath path to the file
     * @param data what you want to append to your file
     * @return whether or not this was successful
     */
    @Override
    public boolean appendToFile(String filepath, CharSequence data, FileType fileType) {
        boolean appended = false;
        
        if (data != null) {
            appended = appendToFile(filepath, data.toString().getBytes(), fileType);
        }
        
        return appended;
    }
    
    /**
     * Append to a file at the 'filepath' provided the array of bytes.
     * 
     * @param filepath path to the file, can not be null or empty
     * @param data array of bytes
     * @return whether or not this is successful
     */
    @Override
    public boolean appendToFile(String filepath, byte[] data, FileType fileType) {
        boolean appended = false;
        File location = getRootLocation(fileType);
        
        if (verifyPath(location, filepath)) {
            // Unlike saveToFile, data is not checked for null here and is passed on as is.
            appended = FileUtils.saveToFile(location, filepath, data, true);
        }
        
        return appended;
    }
    
    /**
     * Read the file at the given path and parse as String data.
     * 
     * @param filepath path to the file to read
     * @param fileType location type of file
     */
    @Override
    public String readFileText(String filepath, FileType fileType) {
        String data = null;
        byte[] dataBytes = readFileBytes(filepath, fileType);
        
        if (dataBytes != null) {
            data = new String(dataBytes);
        }
        
        return data;
    }
    
    /**
     * Returns the byte data from a file.
     * 
     * @return array of bytes formed from this file
     */
    @Override
    public byte[] readFileBytes(String filepath, FileType fileType) {
        byte[] data = null;
        
        // Only the path is checked; directories are not created for a read.
        if (filepath == null || (filepath != null && filepath.length() == 0)) {
            Log.e(LOG_TAG, "Path is null or empty");
        } else {
            File file = getFileObject(filepath, fileType);
            
            if (file != null) {
                data = FileUtils.readFromFile(file);
            }
        }
        
        return data;
    }

    @Override
    public boolean delete(String filepath, FileType fileType, boolean alsoDeleteNestedDirectories) {
        boolean deleted = false;
        
        if (filepath == null || (filepath != null && filepath.length() == 0)) {
            Log.e(LOG_TAG, "Path is null or empty");
        } else {
            File file = getFileObject(filepath, fileType);
            
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    deleted = file.delete();
                } else if (file.isDirectory()) {
                    // listFiles can return null on an I/O error, which would throw below.
                    File[] files = file.listFiles();
                    // With the nested flag, contents are removed depth first before the directory;
                    // without it only an empty directory is deleted.
                    if (alsoDeleteNestedDirectories) {
                        deleteEverything(files);
                        deleted = file.delete();
                    } else {
                        if (files.length == 0) {
                            //empty directory, delete directory
                            deleted = file.delete();
                        }
                    }
                }
            }
        }
        
        return deleted;
    }
    
    /**
     * Stops at the first failed delete and returns false, leaving the rest of the tree in place.
     */
    private boolean deleteEverything(File[] files) {
        boolean success = true;
        for(File f: files){
            //if it is directory delete its contents first
            if (f.isDirectory() && f.listFiles().length>0) {
                // A failure inside a subdirectory skips deleting that directory and ends the loop.
                success = deleteEverything(f.listFiles());
            }
            if (!success) {
                break;
            }
            success = f.delete();
        }
        return success;
    }
    
    @Override
    public boolean moveFile(String filepathFrom, String filepathTo,
            boolean overwrite, FileType fileType) {
        boolean moved = false;
        File fileFrom = getFileObject(filepathFrom, fileType);
        File fileTo = getFileObject(filepathTo, fileType);
        
        if (fileFrom != null &&
                fileTo != null) {
            // The source must exist; an existing target is replaced only when overwrite is true.
            // renameTo may fail across file systems, which returns false.
            if ((overwrite || !fileTo.exists()) && fileFrom.exists()) {
                moved = fileFrom.renameTo(fileTo);
            }
        }

        return moved;
    }
    
    @Override
    public SerializableObject readObject(String filepath, FileType fileType) {
        SerializableObject object = null;
        File location = getRootLocation(fileType);
        
        // verifyPath creates parent directories even for a read of a file that is not there.
        if (verifyPath(location, filepath)) {
            ObjectInputStream inputStream = null;
            
            try {
                File file = new File(location, filepath);
                FileInputStream fileIn = new FileInputStream(file);
                inputStream = new ObjectInputStream(fileIn);

                // postInflation runs before the object is returned, so a caller never gets an
                // object that was not post-processed. A wrong stored type throws
                // ClassCastException, which is not caught.
                SerializableObject inflated = (SerializableObject) inputStream.readObject();
                inflated.postInflation();
                object = inflated;
            } catch (StreamCorruptedException e) {
                Log.e(LOG_TAG, "Missing stream information: " + e.getMessage());
            } catch (OptionalDataException e) {
                Log.e(LOG_TAG, "primitive encountered: " + e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "File not found exception reading object: " + e.getMessage());
            } catch (IOException e) {
                Log.e(LOG_TAG, "IO exception reading object: " + e.getMessage());
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "Security Exception reading object: " + e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "Class not found on read: " + e.getMessage());
            } finally {
                // Closing the object stream also closes fileIn; if the ObjectInputStream
                // constructor failed, fileIn is left open.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Failed to close object input stream" + e.getMessage());
                    }
                }
            }
        }
        
        return object;
    }
    
    @Override
    public boolean writeObject(String filepath, SerializableObject object,
            FileType fileType) {
        boolean wrote = false;
        File location = getRootLocation(fileType);
        ObjectOutputStream outputStream = null;
        
        if (verifyPath(location, filepath) && object != null) {
            try {
                File file = new File(location, filepath);
                FileOutputStream fileOut = new FileOutputStream(file);
                outputStream = new ObjectOutputStream(fileOut);
                // preSerialize runs just before the write, so the object can prepare its state
                // first.
                object.preSerialize();
                outputStream.writeObject(object);
                // Set before close; a failed close is only logged and still returns true.
                wrote = true;
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "File not found exception saving object: " + e.toString());
            } catch (IOException e) {
                Log.e(LOG_TAG, "IO exception saving object: " + e.toString());
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "Security Exception saving object: " + e.toString());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Failed to close object output stream" + e.getMessage());
                    }
                }
            }
        }
        
        return wrote;
    }
    
}
