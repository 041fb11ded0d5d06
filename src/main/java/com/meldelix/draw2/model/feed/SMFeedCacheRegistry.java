/*
 * Process-wide registry that fronts every registered feed cache with a 50-entry LRU of feed items
 * keyed by URI. Single-item lookups try the LRU first and fall back to the registered models,
 * storing any hit. Multi-item lookups always ask every model and merge the results into a set.
 * Removal by URI drops the LRU entry and calls each model's public removeFeedItem and syncLocal
 * through reflection, with access to the model set synchronized on the set itself.
 */
package com.meldelix.draw2.model.feed;

import android.support.v4.util.LruCache;

import com.meldelix.draw2.model.PersistentModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SMFeedCacheRegistry
{
	private static SMFeedCacheRegistry	sInstance = null;

	private static final int FEED_CACHE_OBJECT_SIZE = 50;

	/**
	 * Typed as Object but filled only through registerFeedModel, so every element is an
	 * SMFeedCache, which the casts below rely on.
	 */
	private final Set<Object> registeredFeedModels = new HashSet<Object>();
	private final LruCache<String, SMFeedItemVO> mCache;

	private SMFeedCacheRegistry()
	{
		super();
		// LruCache counts each entry as 1 by default, so the limit is 50 items.
		mCache = new LruCache<String, SMFeedItemVO>(FEED_CACHE_OBJECT_SIZE);
	}

	public static SMFeedCacheRegistry getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SMFeedCacheRegistry();
		}
		
		return sInstance;
	}
	
	public void registerFeedModel(SMFeedCache feedModel)
	{
		synchronized (registeredFeedModels) {
			registeredFeedModels.add(feedModel);
		}
	}
	
	public void unregisterFeedModel(SMFeedCache feedModel)
	{
		synchronized (registeredFeedModels) {
			registeredFeedModels.remove(feedModel);
		}
	}
	
	public void unregisterAllModels()
	{
		synchronized (registeredFeedModels) {
			registeredFeedModels.clear();
		}
	}
	
	public void reset()
	{
		unregisterAllModels();
		
		mCache.evictAll();
	}
	
	public void addFeedItemToCache(SMFeedItemVO feedItem)
	{
		mCache.put(feedItem.getUri(), feedItem);
	}
	
	/**
	 * Models are searched in HashSet order, so when several hold the URI which item is returned is
	 * unspecified; the hit is then stored in the LRU.
	 */
	public SMFeedItemVO getCachedFeedItem(String uri)
	{
		SMFeedItemVO feedItem = mCache.get(uri);

		if (feedItem == null) {
			synchronized (registeredFeedModels) {
				for (Object obj : registeredFeedModels)
				{
					SMFeedCache feedCache = (SMFeedCache)obj;
					feedItem = feedCache.getCachedFeedItem(uri);
					if (feedItem != null)
					{
						mCache.put(uri, feedItem);
						break;
					}
				}
			}
		}
		
		return feedItem;
	}
	
	/**
	 * Results are merged into a set, so an item returned by more than one model appears once.
	 */
	public Set<SMFeedItemVO> getCachedFeedItems(String uri)
	{
		Set<SMFeedItemVO> feedItems = new HashSet<SMFeedItemVO>();

		synchronized (registeredFeedModels) {
			for (SMFeedCache feedCache : (Set<SMFeedCache>) (Set) registeredFeedModels)
			{
				feedItems.addAll(feedCache.getCachedFeedItems(uri));
			}
		}

		return feedItems;
	}
	
	public Set<SMFeedItemVO> getCachedFeedItemsByUriOrReferenceUri(String uri)
	{
		Set<SMFeedItemVO> feedItems = new HashSet<SMFeedItemVO>();

		synchronized (registeredFeedModels) {
			for (SMFeedCache feedCache : (Set<SMFeedCache>) (Set) registeredFeedModels)
			{
				feedItems.addAll(feedCache.getCachedFeedItemsByUriOrReferenceUri(uri));
			}
		}

		return feedItems;
	}
	
	public void writeLocalAllRegisteredModels()
	{
		synchronized (registeredFeedModels) {
			for (Object obj : registeredFeedModels)
			{
				if (obj instanceof PersistentModel)
				{
					PersistentModel persistentModel = (PersistentModel)obj;
					persistentModel.syncLocal();
				}
			}
		}
	}
	
	public void removeFeedItemsByUriOrReferenceUri(String uri)
	{
		// Only the LRU entry keyed by this exact URI is dropped; LRU entries under other URIs
		// whose reference is this one stay.
		mCache.remove(uri);
		
		synchronized (registeredFeedModels) {
			for (Object obj : registeredFeedModels)			
			{
				boolean needSync = false;
				
				SMFeedCache feedCache = (SMFeedCache)obj;
				List<SMFeedItemVO> cachedFeedItems = feedCache.getCachedFeedItemsByUriOrReferenceUri(uri);
				for (SMFeedItemVO feedItem : cachedFeedItems)
				{
					Method method;
					try {
						// getMethod finds only public methods, so a model without a public
						// removeFeedItem(SMFeedItemVO) has the exception printed and is not
						// synced.
						method = obj.getClass().getMethod("removeFeedItem", SMFeedItemVO.class);
						method.invoke(obj, feedItem);
						needSync = true;
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				
				// A model is synced once, after all its removals, and only if at least one call
				// succeeded; the cast requires that model to be a PersistentModel.
				if (needSync)
				{
					PersistentModel persistentModel = (PersistentModel)obj;
					Method method;
					try {
						method = persistentModel.getClass().getMethod("syncLocal");
						method.invoke(persistentModel);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}					
				}
			}
		}
	}
}
