package com.meldelix.draw2;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.meldelix.core.util.FileUtils;
import com.meldelix.draw2.model.SMHasBinaryTracks;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @description A class for downloading and caching tracks based on URLs.
 */
public class BinaryTrackCache {
	
	/**
	 * Cache directory path ending in a slash; null when no storage location could be resolved, in
	 * which case cacheFiles treats every url as already present.
	 */
	private static final String LOG_TAG = BinaryTrackCache.class.getSimpleName();
	private String cacheDir;
	private boolean available;
	
    /**
     * Guarded by synchronizing on the list itself; handlers remove finished batches from it from
     * download callbacks.
     */
    final List<CacheBatch> requests = new ArrayList<CacheBatch>();							  //! List of pending download requests.
    private final AsyncHttpClient downloader = new AsyncHttpClient();								  //! Downloader used when the primary loader is requested.
    private final AsyncHttpClient backgroundDownloader;											  //! Downloader used for background downloads.
	
	/**
	 * @description Ctor for binary track cache.
	 * @param context - Context used to resolve the cache directory.
	 **/
	public BinaryTrackCache(Context context) {
		
        backgroundDownloader = new AsyncHttpClient();
		
		// Set the cacheDir
		initCacheDir(context);
	}

	/**
	 * @description Resolves and creates the directory that holds the cached binary tracks.
	 * @param context - Context used to resolve the storage location.
	 **/
	private void initCacheDir(Context context) {
		
		// Initially don't use the cacheDir instance variable
		String cachePrefix;
		
		Context appContext = context.getApplicationContext();
		
		// Use romCache if external storage is not available
		String storageState = Environment.getExternalStorageState();            
        // External storage is used only when mounted; otherwise the app-private cache directory is
        // the fallback.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
        	cachePrefix = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/cache";
        } else {
        	
        	File rom = appContext.getCacheDir();
    		if (rom == null) {
    			// Leaves cacheDir null so later path building and existence checks see no cache
    			// directory.
    			available = false;
    			return;
    		}
        	
        	cachePrefix = rom.getAbsolutePath(); 
        }
		
        // Example: with internal storage this yields "<app cache dir>/ds2/binary/", and the
        // trailing slash lets buildFilePath concatenate the file name directly.
        cacheDir = cachePrefix + "/" + "ds2/binary/";
		
		File f = new File(cacheDir);
		f.mkdirs();
		// mkdirs returns false when the directory already exists, so existence is checked instead
		// of its return value.
		available = f.exists();
		
		if ( !available ) {
			
		}
	}
	
	/**
	 * @description Checks if a track has been cached on disk previously or is an inline data url.
	 * @param sUrl - The url that points to the cacheable binary track.
	 * @return Returns true if the track is available, otherwise false.
	 **/
	public boolean isCached(String sUrl) {

		// Inline base64 data urls count as cached because their bytes travel inside the url
		// itself.
		boolean result = false;

		// Try to see if this from the data binary array first
		if(sUrl != null && sUrl.startsWith("data:application/binary;base64,")) {
			
			// Short circuit if this is an inline filesstream
			result = true;
			
		} else {
			
			// Otherwise build the file path and check for it on the file system
			String sFilePath = buildFilePath(sUrl);
			File cacheLocation = new File(sFilePath);
			// A null or unparseable url gives a null file name, so the path ends in the text
			// "null" and normally does not exist.
			result = cacheLocation.exists();
		}
		
		return result;
	}

	/**
	 * @description Grabs the filestream for the cached URL file
	 * @param sUrl - The url that points to the cacheable binary track.
	 * @return Returns a byte[] of the filestream contents.
	 **/
	public byte[] loadBytes(String sUrl) {

		byte[] buffer = null;

		// Try to see if this from the data binary array first
		if(sUrl != null && sUrl.startsWith("data:application/binary;base64,")) {
			
			// Decode the base64 filesstream from the inline data array
			String prefix = "data:application/binary;base64,";
			String data = sUrl.substring(prefix.length());
			// Flag 0 is Base64.DEFAULT; malformed input makes decode throw
			// IllegalArgumentException.
			buffer = Base64.decode(data, 0);
			
		} else {

			// Alternatively try to load up the file from the local disk
			String sFilePath = buildFilePath(sUrl);
			File cacheLocation = new File(sFilePath);
			buffer = FileUtils.readFromFile(cacheLocation);
		}
		return buffer;
	}
	
	/**
	 * Detaches the listener from every pending batch so completion callbacks skip it; the
	 * downloads themselves keep running and still write their files.
	 */
	public void removeListener(BinaryCacheListener listener) {
		
		synchronized (requests) {
			
			// Search through the requests and find any with the matching listener pointer
			for (CacheBatch req : requests)
			{
				// Matches by reference identity, so a different but equal listener object is not
				// detached.
				if(listener != null && req.listener == listener) {
					req.listener = null;
				}
			}
		}
	}
	
	/**
	 * @description Downloads and caches the binary tracks of the given data models.
	 * @param dataModels - the models whose binary track urls are cached.
	 * @param listener - BinaryCacheListener instance to notify when the caching is complete.
	 */
	public void cacheTracks(Collection<? extends SMHasBinaryTracks> dataModels, BinaryCacheListener listener) {
		
		// Create the list of urls
		List<String> urls = collectUrls(dataModels);
		
		// Send off the cacheFiles call
		cacheFiles(urls, false, listener);
	}
	
	/**
	 * @description Downloads and caches the given binary files.
	 * @param urls - the urls of the files to cache.
	 * @param usePrimaryLoader - boolean to use the primary HttpLoader or the background one.
	 * @param listener - BinaryCacheListener instance to notify when the caching is complete.
	 */
	public void cacheFiles(List<String> urls, boolean usePrimaryLoader, BinaryCacheListener listener) {
		
		// Bail if there are no urls
		if(urls == null)
			return;
		
		// Create the batch that tracks this request
		final CacheBatch request = new CacheBatch(this, urls, usePrimaryLoader, listener);
		
		// Collect the urls that have no file in the cache directory yet
		final List<String> freshUrls = new ArrayList<String>();
		for (String url : urls) {
			
			// ignore null urls
			if (cacheDir == null || url == null) {
				request.pending--;
				continue;
			}

			// This check uses the raw url as a child path, while files are saved under
			// toCacheFileName, so it does not detect cached files; the isCached pass below is what
			// filters them.
			File f = new File(cacheDir, url);
			if(!f.exists()) {
				freshUrls.add(url);
			}
		}
			
		// Remove the live cached urls from the downloads
		for (String url : freshUrls) {
			// Only urls from freshUrls are removed here; urls skipped above were already taken
			// off the pending count.
			if(isCached(url)) {
				request.urls.remove(url);
				// Example: 3 urls with 2 already on disk leaves pending at 1, so one download
				// callback finishes the batch.
				request.pending--;
			}
		}
		
		// Immediately callback the listener if the number pending is <= 0
		if (request.pending <= 0) {
			
			// Make sure to only perform work if the listener is still alive
			if(listener != null) {
				// Runs synchronously on the caller's thread when nothing needs downloading.
				listener.onSuccess();
			}
			
			return;
		}
		
		// Otherwise we have to downloads and decrement the number pending
		synchronized (requests) {
			// Registered before any request starts so removeListener can reach it while downloads
			// are in flight.
			requests.add(request);
		}
		
		// Pick which downloader we are using, primary or background
		final AsyncHttpClient http = usePrimaryLoader ? downloader : backgroundDownloader;
		String[] contentTypes = new String[] {
			"application/octet-stream", "application/macbinary"  
		};
		
		for (String url : freshUrls) {

			// if anything fails afterwards, we need to delete the file
			final String fileName = toCacheFileName(url);
			BinaryResponseHandler handler = new BinaryDownloadHandler(this, contentTypes, fileName, request);
			
			// Fire off the requests
			try {
				
	            http.get(url, handler);
						             				
			} catch (Exception e) {

				// Log a caught exception
				AnalyticsTracker.getInstance().logException(new String[] {e.getClass().getSimpleName(), LOG_TAG, "cacheBinaryFiles", url});
				
				// A request that throws before starting is reported through the handler so pending
				// is still decremented and the listener is notified.
				handler.onFailure(e);
			}
		}
	}
	
	private String buildFilePath(String trackUrl) {
		return StringUtils.join(new String[] { cacheDir, toCacheFileName(trackUrl) });
	}
	
	public static String toCacheFileName(String url) {
		String filename = null;
		try {
			filename = new URI(url).getPath().replace("/", "_");
		}
		catch (Exception e) {
			
		}
		// Null when the url cannot be parsed or has no path.
		return filename;
	}
	
	private String tempFileName(List<String> urls, int index) {
		// Temp names join every url of the batch plus the index, so they are unique per batch
		// position but can grow long.
		return StringUtils.join(urls, "_") + "_" + index;
	}
	
	/**
	 * Returns false for null or empty data or a null name; nothing is written in those cases.
	 */
	boolean writeFile(byte[] fileStreamData, String name)
	{
		boolean result = false;
		if (fileStreamData != null && fileStreamData.length != 0 && name != null)
		{
			File file = new File(cacheDir, name);
		
			BufferedOutputStream bw = null;
			try {

		    	bw = new BufferedOutputStream(new FileOutputStream(file));
		    	if(bw != null)
		    	{ 
		    		bw.write(fileStreamData);
		    		// Flushed before success is set, so a failed write reports false.
		    		bw.flush();
		    		result = true;
		    	}
			}
			catch(FileNotFoundException e)
			{
				// Ignore
			}
			catch(IOException e)
			{
				// Ignore
			}
			finally
			{
				try 
				{
					if(bw != null)
						bw.close();
				}
				catch (IOException e) 
				{
					// Ignore
				}
			}
		}
		
		return result;
	}
	
	public boolean writeTempFile(byte[] fileStreamData, List<String> urls, int index) {
		return writeFile(fileStreamData, tempFileName(urls, index)); 
	}
	
	public boolean commitTempFile(String url, List<String> urls, int index)
	{
		boolean result = false;
		File file = new File(cacheDir, tempFileName(urls, index));
		
		// The rename fails when the temp file is missing or the move cannot be made, leaving the
		// temp file in place.
		if (file.exists() && file.renameTo(new File(cacheDir, toCacheFileName(url))))
			result = true;
			
		return result;
	}
	
	/**
	 * @description Aggregates all the binary track urls from the given data models.
	 * @param dataModels - the models that provide binary track urls.
	 **/
	private List<String> collectUrls(Collection<? extends SMHasBinaryTracks> dataModels) {
		
		List<String> urls = new ArrayList<String>();
		// dataModels must not be null; null models in it are skipped.
		for (SMHasBinaryTracks dataModel : dataModels)
		{
			if (dataModel != null)
				urls.addAll(dataModel.getAssociatedBinaryTrackUrls());
		}

		return urls;
	}

	/**
	 * Delete a file in the cache
	 * @param fileName name of the file inside the cache directory
	 * @return True if the file was deleted
	 */
	final boolean deleteFile(String fileName) {
		// Delete file
		boolean didDelete = false;
		if (fileName != null)
		{
			// Returns false for a missing file as well as for a failed delete.
			File file = new File(cacheDir, fileName);
			if (file.exists())
			{
				if ( file.delete() )
					didDelete = true;
			}
		}
		
		return didDelete;
	}
}
