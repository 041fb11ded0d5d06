/*
 * Builds and caches model objects by reflection, using the type bindings in classByName. Models
 * without a key live once each in instancesByName. Keyed models live in per-key maps inside
 * modelCache, an LRU that holds maps for at most three keys. The constructor used is chosen by the
 * call: no-argument, Context, or String key. Evicted or trimmed key maps have their models
 * unregistered from the app event bus, and feed caches among them are purged.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.feed.SMFeedCache;
import com.meldelix.draw2.net.AppCredentials;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelRegistry {

   /**
    * Keyed by getSimpleName, so two types with the same simple name in different packages share
    * one binding.
    */
   protected final HashMap<String, Class<?>> classByName = new HashMap<String, Class<?>>();
   protected final HashMap<String, Object> instancesByName = new HashMap<String, Object>();
   
   protected final LruCache<String, Map<String, Object>> modelCache;
   protected final HashMap<String, Object> sharedInstances = new HashMap<String, Object>();
   
   public ModelRegistry() { 
   
      // LruCache's default size of one per entry makes 3 mean three keys.
      modelCache = new ModelCache(this, 3);
      
      // Runs before subclass field initializers, so an overriding registerModels must not rely on
      // its own class's fields.
      registerModels();
   }
   
   public void registerModels() { 
   
   }
   
   public <T> void bindModel(Class<T> interfaceType, Class<? extends T> implType) {
      synchronized (classByName) {
         classByName.put(interfaceType.getSimpleName(), implType);
      }
   }
   
   public <T> void registerModel(Class<T> type) {
      bindModel(type, type);
   }
   
   /**
    * The three locks are taken one after another. evictAll reports each key map as evicted, so
    * ModelCache hands it to releaseCacheEntries.
    */
   public void clearAll() {
      synchronized (classByName) {
         classByName.clear();
      }
      synchronized (instancesByName) {
         instancesByName.clear();
      }
      synchronized (modelCache) {
         modelCache.evictAll();
         sharedInstances.clear();
      }
   }
   
   /**
    * Returns the one shared instance of the bound implementation, creating it on first request, so
    * type must be bound. A failed construction stores null, so the next call tries again.
    */
   public <T> T getModel(Class<T> type) {
      
      Class<T> implType = (Class<T>)classByName.get(type.getSimpleName());
      
      T instance;
      
      synchronized(instancesByName) {
      
         instance = (T)instancesByName.get(implType.getSimpleName());
         
         if (instance == null) {
            
            instance = instantiate(implType);
            
            instancesByName.put(implType.getSimpleName(), instance);
         }
      }
      
      return instance;
   }
   
   /**
    * Shares the instancesByName slot with getModel(type), so the context is used only if this call
    * creates the instance.
    */
   public <T> T getModel(Class<T> type, Context context) {
   
      Class<T> implType = (Class<T>)classByName.get(type.getSimpleName());
   
      T instance;
      
      synchronized(instancesByName) {
      
         instance = (T)instancesByName.get(implType.getSimpleName());
         
         if (instance == null) {
            
            instance = instantiate(implType, context);
            
            instancesByName.put(implType.getSimpleName(), instance);
         }
      }
      
      return instance;
   }
   
   /**
    * userId must not be null, since LruCache rejects null keys. Example: after keys A, B and C are
    * used, a first request for D adds a fourth map and evicts whichever of A, B, C was used least
    * recently.
    */
   public <T> T getModel(Class<T> type, String userId) {
   
      Map<String, Object> userModels = null;
      
      Class<T> implType = (Class<T>)classByName.get(type.getSimpleName());
   
      T instance;
      
      synchronized (modelCache) {
      
         userModels = modelCache.get(userId);
      
         if (userModels == null) {
            userModels = new HashMap<String, Object>();
            modelCache.put(userId, userModels);
         }
      
         // unregistered types are instantiated as they are
         instance = (T)userModels.get((implType == null ? type : implType).getSimpleName());
         
         if (instance == null) {
            instance = instantiate(implType == null ? type : implType, userId);
                     
            userModels.put((implType == null ? type : implType).getSimpleName(), instance);
         }
      }
      
      return instance;
   }
   
   /**
    * getConstructor finds only public constructors; any failure prints the stack trace and returns
    * null.
    */
   protected <T> T instantiate(final Class<T> type) {
   
      T instance = null;
      
      try {
         
         Constructor<T> cons = type.getConstructor();
         
         instance = cons.newInstance();
         
      } catch (Exception e) {
      
         e.printStackTrace();
      }
     
      return instance; 
   }
   
   public void trimCache() {
   
      boolean freeMemory = false;
      
      // Trimming starts only once the cache is full, e.g. 3 of 3 keys.
      if (modelCache.size() >= modelCache.maxSize()) {
         freeMemory = true;
      }
      
      if (freeMemory) {
      
         synchronized (modelCache) {
            
            List<String> expiredKeys = new ArrayList<String>();
            
            Set<String> keys = modelCache.snapshot().keySet();
                        
            // keeps only the models of the signed-in user
            for (String userId : keys) {
               
               // The comparison ignores case, and the signed-in user's map is kept.
               if (userId != null && !userId.equalsIgnoreCase(AppCredentials.SHARED_INSTANCE.getUserId())) {
               
                  Map<String, Object> userModels = modelCache.get(userId);
               
                  expiredKeys.add(userId);
                  
                  for (Object model : userModels.values()) {
                     try {
                        SomethingApplication.getEventBus().unregister(model);
                     } catch (Exception e) {
                     
                     }
                     
                     try {
                        if (model instanceof SMFeedCache) {
                           SMFeedCache cache = (SMFeedCache)model;
                           
                           cache.purgeAction();
                        }
                     } catch (Exception e) {
                     
                     }
                  }
               }
            }
            
            // remove reports evicted as false, so ModelCache does not release these maps; that is
            // why the loop above unregisters and purges them.
            for (String key : expiredKeys) {
            
               modelCache.remove(key);
            }
         }
      }
   }
   
   /**
    * Both evicting calls in this class already hold the modelCache lock, and Java locks are
    * re-entrant, so synchronizing again here does not block.
    */
   public void releaseCacheEntries(Map<String, Object> entries) {
      synchronized (modelCache) {
         if (entries != null) {
            for (Object model : entries.values()) {
               try {
                  SomethingApplication.getEventBus().unregister(model);
               } catch (Exception e) {
               
               }
               
               try {
                  if (model instanceof SMFeedCache) {
                     SMFeedCache cache = (SMFeedCache)model;
                     
                     cache.purgeAction();
                  }
               } catch (Exception e) {
               
               }
            }
         }
      }
   }
   
   /**
    * Same as the no-argument version but needs a public constructor taking a Context.
    */
   protected <T> T instantiate(final Class<T> type, Context context) {
   
      T instance = null;
      
      try {
         
         Constructor<T> cons = type.getConstructor(Context.class);
         
         instance = cons.newInstance(context);
         
      } catch (Exception e) {
      
         e.printStackTrace();
      }
     
      return instance; 
   }
   
   /**
    * Needs a public constructor taking a String, so the cache key becomes the model's constructor
    * argument.
    */
   protected <T> T instantiate(final Class<T> type, String userId) {
   
      T instance = null;
      
      try {
         
         Constructor<T> cons = type.getConstructor(String.class);
         
         instance = cons.newInstance(userId);
         
      } catch (Exception e) {
      
         e.printStackTrace();
      }
     
      return instance; 
   }
}
