/*
 * Relays each Android activity lifecycle callback to an ActivityTracker, passing on only the
 * activity and dropping any Bundle. Once registered with an Application, each create, start,
 * resume, pause, save-state, stop and destroy event reaches the tracker in the order the platform
 * delivers it.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {

	private ActivityTracker tracker;

	ActivityLifecycleForwarder(ActivityTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle bundle) {
		tracker.activityCreated(activity);
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
		tracker.activityDestroyed(activity);
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		tracker.activityPaused(activity);
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		tracker.activityResumed(activity);
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		// The saved-state Bundle is not handed over, so the tracker cannot write into it.
		tracker.activitySaveInstanceState(activity);
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		tracker.activityStarted(activity);
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		tracker.activityStopped(activity);
	}
	
	
}
