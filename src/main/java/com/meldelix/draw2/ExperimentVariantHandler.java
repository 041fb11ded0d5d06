package com.meldelix.draw2;

import com.meldelix.api.Experiment.ExperimentHandler;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.DependencyManager;

import java.util.Set;

class ExperimentVariantHandler implements ExperimentHandler {
	
	final ExperimentVariantManager manager;
	final String key;
	final Set pending;
	final DependencyManager.ExperimentFetchResponse response;
	
	ExperimentVariantHandler(ExperimentVariantManager manager, String key, Set pending, DependencyManager.ExperimentFetchResponse response) {
		this.manager = manager;
		this.key = key;
		this.pending = pending;
		this.response = response;
	}
	
	@Override
	public void onResponse(Object result) {
		// The result must be an Integer; any other type throws ClassCastException.
		storeVariant((Integer)result);
	}

	public void storeVariant(Integer value)
	{ 						
		// Build up the map of variants
		manager.variants.put(key, value);
		// The pending set is shared by all handlers of one fetch and is not synchronized, so
		// responses are assumed to arrive on a single thread.
		pending.remove(key);
		
		// If the pending set has none left, we are good to process
		if (pending.isEmpty()) {
			
			// Save variants to disk
			manager.saveCachedVariants();
		
			// Invoke callback
			if (response!=null) {
				response.onVariantsFetched(manager.variants, manager.hashVariants(manager.variants));
			}
			
			// Report experiments
			SomethingApplication.getEventBus().post(new ZadeExperimentEvent(manager,manager.variants));		
			
			// Reset only after every experiment has answered; a missing response leaves fetching
			// true and blocks later fetches.
			manager.fetching = false;
		}
	}
}
