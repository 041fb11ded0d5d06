/*
 * LRU of per-key model maps that passes each evicted map back to its registry for release.
 */
package com.meldelix.draw2;

import android.support.v4.util.LruCache;

import java.util.Map;

class ModelCache extends LruCache<String, Map<String, Object>> {
   
   final ModelRegistry registry;
   
   ModelCache(ModelRegistry registry, int maxSize) {
      super(maxSize);
      this.registry = registry;
   }
   
   @Override 
   protected void entryRemoved(boolean evicted, String key, Map<String, Object> oldValue, Map<String, Object> newValue) {
      onEntryEvicted(evicted, key, oldValue, newValue);
   }
   
   protected void onEntryEvicted(boolean evicted, String key, Map<String, Object> oldValue, Map<String, Object> newValue) {
   
      // Only evictions, from overflow or evictAll, release a map. remove() and replacing put()
      // pass false, so trimCache releases its maps itself.
      if (evicted) {
         registry.releaseCacheEntries(oldValue);
      }
   }
}
