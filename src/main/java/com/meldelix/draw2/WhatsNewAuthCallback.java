/*
 * Receives login results for the what's-new screen. Success continues startup on the activity
 * directly. An error's context and response code are wrapped in a WhatsNewAuthResultRunnable and
 * run on the UI thread; the error text is dropped.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

public class WhatsNewAuthCallback implements AuthCallback {

	final WhatsNewActivity activity;

	public WhatsNewAuthCallback(WhatsNewActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public void onSuccess() {
		WhatsNewActivity.callContinueStartup(activity);
	}
	
	@Override
	public void onError(final ZAuthClientContext context, final ZAuthClientResponseCode code, final String text) {
		// switch to main thread
		activity.runOnUiThread(new WhatsNewAuthResultRunnable(this, context, code));
	}
}
