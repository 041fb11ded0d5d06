/*
 * Passes the anonymous auth manager's result back into MSCTrack. Both callbacks unregister the
 * listener and reset the track's anonymousSessionInitStarted flag before anything else, and only a
 * success with a non-empty zid goes on to createOrSwitchZTrack.
 */
package com.meldelix.sdk.msc.track;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.AnonymousAuthManager;
import com.meldelix.sdk.msc.AnonymousAuthManager.MscAnonymousAuthListener;

/**
 * Listener used once: it removes itself from the auth manager on success or error, then clears the
 * in-progress flag so a new anonymous session can be started.
 */
class MSCTrackAnonymousSessionListener implements MscAnonymousAuthListener {

	final MSCTrack track;
	final AnonymousAuthManager authManager;

	MSCTrackAnonymousSessionListener(MSCTrack track, AnonymousAuthManager authManager) {
		this.track = track;
		this.authManager = authManager;
	}

	@Override
	public void onSuccess(String zid) {
		removeListenerSelf();
		// The flag is cleared before the zid check, so even a success with an empty zid allows a
		// later attempt to start.
		track.anonymousSessionInitStarted = false;
		// A success callback with an empty zid is treated as a failure and tracking is not
		// started.
		if (TextUtils.isEmpty(zid)) {
			Log.e(MSCTrack.TAG, "Unable to establish auth session.");
		} else {
			track.createOrSwitchZTrack();
		}
	}

	@Override
	public void onError(int server, String msg) {
		removeListenerSelf();
		track.anonymousSessionInitStarted = false;
		// The error is only logged; no tracking is created on this path.
		Log.e(MSCTrack.TAG, "Error establishing auth session: " + server + ", " + msg);
	}

	private void removeListenerSelf() {
		authManager.removeListener(this);
	}

}
