/*
 * Caches experiment variants, mapping each experiment key to an integer, in memory and in
 * SharedPreferences. fetchVariants answers from the cache when it already holds every requested
 * key and the cache is fresh or preferred. Otherwise requestVariants asks the Experiment service
 * once per key. Each ExperimentVariantHandler stores its result into variants and removes its key
 * from a shared pending set. The last one to finish saves the cache, calls the response, posts a
 * ZadeExperimentEvent and clears fetching.
 */
package com.meldelix.draw2;

import android.content.SharedPreferences;

import com.meldelix.api.Experiment;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExperimentVariantManager {
	
	private static ExperimentVariantManager instance = null;
	
	private static String TAG = ExperimentVariantManager.class.getSimpleName();
	private static String prefsName = "SMExperimentManagerDefault_"+"CachedExperimentVariants";
	private static String cacheKey = "CachedExperimentVariants";
	/**
	 * Ten minutes in milliseconds (600000), measured from the last save.
	 */
	private static long cacheTtl = 10*60*1000;
	
	/**
	 * Set by requestVariants and cleared by ExperimentVariantHandler once the last pending key
	 * resolves; while set, further requests are dropped.
	 */
	boolean fetching = false;
	/**
	 * Written directly by ExperimentVariantHandler and replaced by requestVariants and
	 * loadCachedVariants.
	 */
	Map<String, Integer> variants = new ConcurrentHashMap<String,Integer>();
	private long lastFetchTime = 0;

	private ExperimentVariantManager() {
		
	}
	
	public static ExperimentVariantManager getInstance() {
		if (instance == null) {
			instance = new ExperimentVariantManager();
		}
		
		return instance;
	}	
	
	/**
	 * Fetches experiment variants for the provided experiments
	 * @param experiments
	 * @param fetchBehavior
	 * @param handler
	 */
	public synchronized void fetchVariants(Set<String> experiments, String fetchBehavior, DependencyManager.ExperimentFetchResponse handler){
		if (experiments!=null && !experiments.isEmpty()) {			
			// The cache is skipped entirely when the behavior is the force-refresh constant.
			if (fetchBehavior != ExperimentKeys.FETCH_BEHAVIOR_FORCE_REFRESH) {
				if (variants!=null) {
					synchronized (variants) {
						if (variants.keySet().containsAll(experiments)) {
							// With prefer-cache, a stale cache is still used; otherwise the cache
							// is used only within the ten-minute window.
							if (fetchBehavior == ExperimentKeys.FETCH_BEHAVIOR_PREFER_CACHE || !isCacheExpired()) {
								Map<String, Integer> cachedVariants = loadCachedVariants();
								
								if (cachedVariants == null) {
									return;
								}
								
								if (handler!=null) {
									handler.onVariantsFetched(cachedVariants, this.hashVariants(cachedVariants));
								}
								
								return;
							}
						}
					}
				}
			}

			requestVariants(experiments, handler);
		}		
	}
	
	/**
	 * Retrieve cached variants from memory or disk
	 * @return
	 */
	private Map<String, Integer> loadCachedVariants(){
		// Disk is read only when the memory map is empty, so an in-memory map always wins over the
		// stored string.
		if (variants==null || variants.size()==0) {			
			String variantsFlatRep = SomethingApplication.getInstance().getApplicationContext()
									.getSharedPreferences(prefsName, 0).getString(cacheKey, "");
			if (variantsFlatRep == null || variantsFlatRep.isEmpty()) {
				return null;
			}
			
			Map<String, Integer> loadedVariants = new ConcurrentHashMap<String, Integer>();
			// The stored form is "key.value" pairs joined by "/", so "a.1/b.2" splits into "a.1"
			// and "b.2".
			String[] vars = variantsFlatRep.split("/");
			synchronized (loadedVariants) {
				for (String var:vars) {
					String[] varParts = var.split("\\.");
					// The dot is escaped because split takes a regex, so "a.1" yields key "a" and
					// value 1.
					loadedVariants.put(varParts[0],Integer.valueOf(varParts[1]));
				}
			}
			
			variants = loadedVariants;
		}
		
		return variants;
	}
	
	/**
	 * Experiment version identifier
	 * @return
	 */
	public String getVersion() {
		return "ds2_zade_21";		
	}

	private void requestVariants(Set<String> experiments, DependencyManager.ExperimentFetchResponse handler){
		
		if (!fetching && experiments!=null && !experiments.isEmpty()) {
			fetching = true;
			
			// This copy is the pending set shared by all handlers; an empty set marks the fetch
			// complete.
			Set<String> unsortedList = new HashSet<String>(experiments);
		
			Experiment.INSTANCE.init(SomethingApplication.getAppContext(), AppCredentials.SHARED_INSTANCE.getSNID());
			// A fresh map drops variants for experiments that are no longer requested; the
			// handlers then fill it as results arrive.
			variants = new ConcurrentHashMap<String, Integer>();
			for (String experiment : experiments) {
				Experiment.INSTANCE.logAndGet(experiment, 0, new ExperimentVariantHandler(this, experiment, unsortedList, handler) );
			}
		}
	}
	
	private Boolean isCacheExpired() {
		long now = System.currentTimeMillis();
		// lastFetchTime starts at 0, so the cache counts as expired until the first save.
		if(now - lastFetchTime >= cacheTtl) {
			return true;
		}
		return false;
	}
	
	final void saveCachedVariants() {
		// Save variants to disk
		String variantsString = "";
		SharedPreferences prefs = SomethingApplication.getInstance().getApplicationContext()
				.getSharedPreferences(prefsName, 0);
		for (Map.Entry<String, Integer> entry : variants.entrySet()) {	
			if (entry.getValue()!=null) {
				// Each entry gets a leading "/", so {a=1, b=2} builds "/a.1/b.2" and the substring
				// below strips the first slash.
				variantsString = variantsString + "/" + entry.getKey() + "." + entry.getValue();
			}
		}
		
		prefs.edit().putString(cacheKey, variantsString.substring(1)).apply();
		
		// Saving restarts the freshness window checked by isCacheExpired.
		lastFetchTime = System.currentTimeMillis();
	}
	
	/**
	 * Get variant for experiment with testId
	 * @param testId
	 * @return
	 */
	public int getVariant(String testId){
		// Experiments with no cached variant report 0.
		int result = 0;
		
		// Retrieve cached variants
		Map<String, Integer> cachedVariants = this.loadCachedVariants();
		
		if (cachedVariants != null && cachedVariants.containsKey(testId)) {
			result = cachedVariants.get(testId);
		}
		
		return result;		
	}
	
	/**
	 * Get a hash of all experiments/variants set
	 * 
	 * @param variants
	 * @return
	 */
	public String hashVariants(Map<String, Integer> variants) {
		String hash = "";
		
		if (variants==null || variants.isEmpty()) {
			return hash;
		}
		
		// Get sorted keys
		List<String> keys;
		
		synchronized (variants) {
			keys = new ArrayList<String>(variants.keySet());	
		}
		
		// Sorting makes the hash independent of map iteration order, so equal maps hash alike.
		Collections.sort(keys, new KeyComparator(this));
		
		// Create raw hash
		for (String key:keys) {
			// {b=2, a=1} becomes "a:1b:2" before it is hashed; an empty map returns "" without
			// hashing.
			hash += key + ":" + String.valueOf(variants.get(key));
		}
		
		// Hash the raw string
		hash = GameStringUtils.md5(hash);
		
		return hash;
	}
}
