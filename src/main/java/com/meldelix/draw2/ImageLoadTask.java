/*
 * Loads one image URL for an ImageLoader as a Runnable, producing a full bitmap, a thumbnail, or
 * both, according to what the callbacks registered for that URL in loader.callbacksByUrl ask for.
 * It tries the cached thumbnail file, then the cached full file, then an HTTP download with one
 * retry. When no thumbnail was found, it scales one from the full bitmap. Results not yet on disk
 * are written under loader.diskLock once the loader's cache is ready, and the outcome goes back
 * through dispatchResult or failPending.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ImageLoadTask implements Comparable, Runnable {
   
   public ImageLoadTask(ImageLoader loader, String remoteUrl, String category) {
      this.loader = loader;
      this.loading = false;
      this.category = category;
      this.url = remoteUrl;
   }
   
   public String url;
   public String category;
   public boolean loading;
   
   final ImageLoader loader;
   
   /**
    * Returns 0 for every pair, so compareTo ranks no task ahead of another.
    */
   public int comparePriority(ImageLoadTask other) {
      
      int diff = 0;
      
      return diff;
   }
   
   @Override
   public void run() {
      
      File fullFile = null;
      File thumbFile = null;
      
      Bitmap bitmap = null;
      Bitmap thumb = null;
   
      boolean fullRequested = false;
      boolean thumbRequested = false;
      
      InputStream stream = null;
      
      BufferedInputStream bufferedStream = null;
      
      // Cache paths are category/name, with "misc" when category is null: a null category gives
      // "misc/<name>" and "misc/<name>.thumb", where <name> is
      // BinaryTrackCache.toCacheFileName(url).
      String fileName = String.format(Locale.ENGLISH, "%s/%s", this.category == null ? "misc" : this.category, BinaryTrackCache.toCacheFileName(this.url));
      String thumbFileName = fileName + ".thumb";
      
      loader.release();
      
      try {
   
         // Each callback's wantsThumbnail sets one flag, so a mix of callbacks sets both flags and
         // no callbacks set neither.
         synchronized (loader.callbacksByUrl) {
         
            loading = true;
            
            Collection<BitmapCallback> callbacks = loader.callbacksByUrl.get(url);
                        
            if (callbacks != null) {
               for (BitmapCallback callback : callbacks) {
                  if (callback.wantsThumbnail()) {
                     thumbRequested = true;
                  } else {
                     fullRequested = true;
                  }
               }
            }
         }
      
         if (thumbRequested) {
         
            thumbFile = new File(loader.cacheDir, thumbFileName);
            
            if (thumbFile.exists()) {
               stream = new FileInputStream(thumbFile);
               bufferedStream = new BufferedInputStream(stream);
               BitmapFactory.Options o2 = new BitmapFactory.Options();
               // Thumbnails decode with the fallback config; full images decode with bitmapConfig.
               o2.inPreferredConfig = loader.fallbackBitmapConfig;
               thumb = loader.decodeStream(bufferedStream, null, o2, thumbFileName);
               bufferedStream.close();
               
               // an undecodable cache file is dropped
               if (thumb == null) {
                  thumbFile.delete();
               }
            }
         }
      
         fullFile = new File(loader.cacheDir, fileName);
         
         // The full file is also read when a thumbnail is wanted but none was cached, so it can be
         // the source for scaling.
         if (fullRequested || (thumbRequested && thumb == null)) {
                        
            if (fullFile.exists()) {
               stream = new FileInputStream(fullFile);
               bufferedStream = new BufferedInputStream(stream);
               BitmapFactory.Options o2 = new BitmapFactory.Options();
               o2.inPreferredConfig = loader.bitmapConfig;
               bitmap = loader.decodeStream(bufferedStream, null, o2, fileName);
               bufferedStream.close();
                  
               if (bitmap == null) {
                  fullFile.delete();
               }
            }
         }
      
         // Downloads only while a requested form is still missing after the disk reads.
         if ((fullRequested && bitmap == null) || (thumbRequested && thumb == null)) {
                     
            HttpGet get = null;
            HttpClient httpClient = null;
               
               try {
                  BitmapFactory.Options o2 = new BitmapFactory.Options();
                  o2.inPreferredConfig = loader.bitmapConfig;
                  
                  try {
                     httpClient = new DefaultHttpClient();
                     
                     // Connection and read timeouts in milliseconds: 20000 ms is 20 seconds.
                     int tout = 20000;
                                    
                     HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), tout);
                     HttpConnectionParams.setSoTimeout(httpClient.getParams(), tout);
                     
                     get = new HttpGet(url);
         
                     HttpResponse response = null;
            
                     // An OutOfMemoryError during the request clears the loader's memory cache and
                     // asks for a collection. The response then stays null, so the bitmap is null
                     // and the retry below runs.
                     try {
                        response = httpClient.execute(get);
                     } catch (OutOfMemoryError oom) {
                        loader.clearMemoryCache();
                        System.gc();
                     }
                     
                     if (response != null) {
                        stream = response.getEntity().getContent();
                        
                        bitmap = loader.decodeStream(stream, null, o2, url);
                        
                        stream.close();
                     }
                     
                     // one more attempt if the first download gave no bitmap
                     if (bitmap == null) {
                     
                        // The retry reuses the same HttpGet, and its own failure is caught by the
                        // Throwable handler below.
                        HttpResponse retryResponse = httpClient.execute(get);
                        
                        stream = retryResponse.getEntity().getContent();
                        bitmap = loader.decodeStream(stream, null, o2, url);
                        stream.close();
                     }
                  
                  } catch (Throwable t) {
                     // a failed download leaves the bitmap null
                  }
            
               } catch (Exception ioe) {
         
               }
         }
         
         // Example: with only thumbnail callbacks and neither file on disk, the full image is
         // downloaded, scaled here to loader.getThirdScreenWidth(), and both files are then
         // written.
         if (thumbRequested && bitmap != null && thumb == null) {
            
            try {
               
               thumb = loader.scaleBitmapToWidth(bitmap, loader.getThirdScreenWidth());
               
            } catch (Exception e) {
               // without a thumbnail only the full bitmap is delivered
            }
         }
         
         if (bitmap != null) {
            synchronized (loader.diskLock) {
               // The exists check and the write happen together under diskLock. A file that was
               // read from disk is not rewritten, and nothing is written before loader.cacheReady.
               if (!fullFile.exists() && loader.cacheReady) {
                  loader.writeBitmapToDisk(bitmap, fileName);
               }
            }
         } 
         
         // thumb is only assigned inside thumbRequested branches, so thumbFile is non-null here.
         if (thumb != null) {
            synchronized (loader.diskLock) {
               if (!thumbFile.exists() && loader.cacheReady) {                     
                  loader.writeBitmapToDisk(thumb, thumbFileName);
               }
            }
         }
         
         // With no callbacks for the URL, neither flag is set, nothing is read or downloaded, and
         // the task ends in failPending. Otherwise dispatchResult gets whichever form exists, with
         // the other passed as null.
         if (bitmap == null && thumb == null) {
            
            loader.failPending(url);
            
         } else {
            
            loader.dispatchResult(bitmap, thumb, url);
         }
         
      } catch (Exception io) {
   
         // Errors such as a cache file failing to open end here and fail the URL.
         loader.failPending(url);
         
      } finally {
   
         // On the normal path the streams are already closed; closing them again covers an
         // exception thrown mid-read, and any error is ignored.
         if (bufferedStream != null) {
            try {
               bufferedStream.close();
            } catch (Exception e) {
            
            }
         }
         
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
            
            }
         }
      }     
   }

   @Override
   public int compareTo(Object other) {
   
      // Throws ClassCastException if other is not an ImageLoadTask.
      ImageLoadTask otherTask = (ImageLoadTask) other;
            
      return this.comparePriority(otherTask);
   }
}
