/*
 * Opens the delete dialog from SMCSReportManager for this share activity's feed item URI, passing
 * the activity as the dialog's Context.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.manager.SMCSReportManager;

public class ShareDeleteClickListener implements View.OnClickListener {

	final ShareDialogActivity activity;

	public ShareDeleteClickListener(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        SMCSReportManager.getInstance().showDeleteDialog((Context)activity, ShareDialogActivity.getFeedItemUri(activity));
	}

}
