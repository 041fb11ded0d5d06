/*
 * Writes bytes, text or a copied input stream to a file in a directory, reads a whole file back as
 * bytes or text, and creates directory trees. Failures are logged and reported as false or null
 * instead of thrown, and each stream these methods open is closed in a finally block.
 */
package com.meldelix.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	private static final String LOG_TAG = "FileUtils";
	
	public static boolean saveTextFile(File dir, String fileName, CharSequence content, boolean append) {
		// Text is encoded with the platform default charset; null content returns false without
		// opening the file.
		return content != null ? saveToFile(dir, fileName, content.toString().getBytes(), append) : false;
	}
	
	public static boolean saveToFile(File dir, String fileName, byte[] content, boolean append) {
		
		File file = new File(dir, fileName);
		BufferedOutputStream fullStream = null;
		
		try {
			// Opening the stream creates the file and, when append is false, truncates it, so
			// empty or null content leaves an empty file yet returns false.
			fullStream = new BufferedOutputStream(new FileOutputStream(file, append));
			if(fullStream != null && content != null && content.length > 0){
				fullStream.write(content);
				fullStream.flush();
				
				return true;
			}						
		} catch(FileNotFoundException e) {
			Log.e(LOG_TAG, "file not found: " + file.getAbsolutePath() + ", " + e.getMessage());
		} catch(IOException e) {
			Log.e(LOG_TAG, "error writing file: " + file.getAbsolutePath() + ", " + e.getMessage());
		} finally {
			try {
				if(fullStream != null){
					// The buffer was already flushed before returning true, so a failure here is
					// only logged.
					fullStream.close();
				}
			} catch(IOException e) {
				Log.e(LOG_TAG, "error closing output stream: " + e.getMessage());
			}
		}
		
		return false;
	}

	/**
	 * Copies resourceStream into the file in chunks of at most 1024 bytes, writing only the len
	 * bytes each read returned; the input is not closed here, so the caller keeps ownership of it.
	 */
	public static boolean saveToFile(File dir, String fileName, InputStream resourceStream, boolean append) {
						
		File file = new File(dir, fileName);
		BufferedOutputStream fullStream = null;
		boolean success = false;
		
		try {
			fullStream = new BufferedOutputStream(new FileOutputStream(file, append));
			if(fullStream != null && resourceStream != null){
				byte[] buffer = new byte[1024];
	            int len;

	            while ((len = resourceStream.read(buffer)) != -1) {
	                fullStream.write(buffer, 0, len);
	            }
	            fullStream.flush();
	            
	            success = true;
			}						
		} catch(FileNotFoundException e) {
			Log.e(LOG_TAG, "file not found: " + file.getAbsolutePath() + ", " + e.getMessage());
		} catch(IOException e) {
			Log.e(LOG_TAG, "error writing file: " + file.getAbsolutePath() + ", " + e.getMessage());			
		} finally {
			try {
				if(fullStream != null){
					fullStream.close();
				}
			} catch(IOException e) {
				Log.e(LOG_TAG, "error closing output stream: " + e.getMessage());
			}
		}
		
		return success;
	}
	
	public static boolean createDirectories(File dir, String subdirs) {
		
		boolean result;
		File destination = new File(dir, subdirs);
		
		try {
			// An existing directory counts as success; if a plain file already sits at that path,
			// mkdirs fails and false is returned.
			result = destination.exists() && destination.isDirectory();
			
			if(!result){
				result = destination.mkdirs();
			}
		} catch(SecurityException e){
			result = false;
			Log.e(LOG_TAG, "Security exception in FileUtils: via createDirectories()");
		}
		
		return result;
	}
	
	public static String readTextFile(File file) {
		byte[] content = readFromFile(file);
		// Bytes are decoded with the platform default charset, matching the encoding saveTextFile
		// uses.
		return content != null ? new String(content) : null;
	}
	
	/**
	 * Returns null for a null, missing or zero-length file; otherwise allocates a buffer of
	 * file.length() bytes, cast to int, and fills it with one read call.
	 */
	public static byte[] readFromFile(File file) {
		
		if(file != null && file.exists() && file.length() > 0){
			BufferedInputStream fullStream = null;
			
			try {
				byte[] content = new byte[(int)file.length()];
				fullStream = new BufferedInputStream(new FileInputStream(file));
				fullStream.read(content);
				return content;
			} catch(SecurityException e){
				Log.e(LOG_TAG, "Security exception in FileUtils: via readFromFile()");
			} catch(FileNotFoundException e) {
				Log.e(LOG_TAG, "file not found: "+ file.getAbsolutePath() + ", " + e.getMessage());
			} catch(IOException e) {				
				Log.e(LOG_TAG, "error reading file: " + file.getAbsolutePath() + ", " + e.getMessage());
			} finally {
				try {
					if(fullStream != null){
						fullStream.close();
					}
				} catch(IOException e) {
					Log.e(LOG_TAG, "error closing input stream: " + e.getMessage());
				}
			}
		}
		
		return null;		
	}
}
