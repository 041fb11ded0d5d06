/*
 * Decides on the UI thread how the what's-new screen reacts to a login error, testing the cases in
 * order so the first match wins.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

class WhatsNewAuthResultRunnable implements Runnable {
	/**
	 * The callback whose activity every branch acts on.
	 */
	final WhatsNewAuthCallback owner;
	final ZAuthClientContext context;
	final ZAuthClientResponseCode code;
	WhatsNewAuthResultRunnable(WhatsNewAuthCallback passedOwner, 
		ZAuthClientContext passedContext, ZAuthClientResponseCode passedCode) {
		
		owner = passedOwner;
		context = passedContext;
		code = passedCode;
	}
	@Override
	public void run() {
		// This case is tested first, so an aborted Facebook upgrade with Facebook already
		// connected continues startup instead of reaching the user-aborted branch below, which
		// finishes the activity.
		if (context == ZAuthClientContext.FACEBOOK_UPGRADE &&
				code == ZAuthClientResponseCode.ERROR_USER_ABORTED &&
				AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
			// facebook upgrade aborted but facebook is already connected: simply proceed
			WhatsNewActivity.callContinueStartup(owner.activity);
		} else
		if (code == ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK) {
			WhatsNewActivity.callShowLoginError(owner.activity);
		} else if (code == ZAuthClientResponseCode.ERROR_USER_ABORTED || code == ZAuthClientResponseCode.ERROR_USER_UNDER_AGE) {
			// simply finish the activity
			owner.activity.finish();
		} else if (code == ZAuthClientResponseCode.ERROR_UNKNOWN) {
			// An unknown error starts another login attempt instead of showing an error.
			WhatsNewActivity.callAttemptLogin(owner.activity);
		} else {
			// Any other code restores the what's-new layout and then shows the network error.
			WhatsNewActivity.callSetupWhatsNewLayout(owner.activity);
			WhatsNewActivity.callShowNetworkError(owner.activity);
		}
	}
}
