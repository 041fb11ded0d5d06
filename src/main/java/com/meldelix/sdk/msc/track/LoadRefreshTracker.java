package com.meldelix.sdk.msc.track;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tells a first load apart from later refreshes of a tracked count, and reports a refresh only
 * when the count has changed.
 */
public class LoadRefreshTracker {

	public interface Tracker {

		/**
		 * Called with the first value tracked after a load
		 * @param index The tracked value
		 */
		void load(int index);

		/**
		 * Called when a later tracked value differs from the previous one
		 * @param index The new tracked value
		 */
		void refresh(int index);

	}

	final Tracker mTracker;

	final AtomicBoolean mIsLoad;
	final AtomicInteger mPrevValue;

	public LoadRefreshTracker(Tracker tracker) {
		mTracker = tracker;

		mIsLoad = new AtomicBoolean();
		mPrevValue = new AtomicInteger();

		// The first track() call after construction is reported as a load.
		onLoad();
	}

	public void onLoad() {
		mIsLoad.set(true);
	}

	public void track(int count) {
		// getAndSet clears the flag in a single step, so only one caller treats a given value as
		// the load.
		if (mIsLoad.getAndSet(false)) {
			mPrevValue.set(count);
			mTracker.load(count);
		} else {
			// The stored value is swapped and compared at once, so repeated equal counts cause no
			// refresh calls.
			if (count != mPrevValue.getAndSet(count)) {
				mTracker.refresh(count);
			}
		}
	}
}
