/*
 * Lets the user leave a follows screen while its list loads: cancelling the progress indicator
 * finishes the activity.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

class FollowsCancelListener implements DialogInterface.OnCancelListener {
	final FollowsActivity activity;
	
	FollowsCancelListener(FollowsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
        // Close the activity on cancel
        activity.finish();		
	}
}
