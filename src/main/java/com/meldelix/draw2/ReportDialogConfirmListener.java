/*
 * Runs when a delete confirmation is clicked. It stamps the current user's feed model with the
 * current time as its last update, then has SMCSReportManager delete targetId. The clicked button
 * index is not consulted.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.manager.SMCSReportManager;
import com.meldelix.draw2.net.AppCredentials;

public class ReportDialogConfirmListener implements android.content.DialogInterface.OnClickListener {

	final SMCSReportManager manager;
	final String targetId;
	
	public ReportDialogConfirmListener(SMCSReportManager manager, String targetId) {
		this.manager = manager;
		this.targetId = targetId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Touch the current user's feed cache timestamp
		SomethingApplication.getDataManager().getFeedModel(AppCredentials.SHARED_INSTANCE.getUserId())
				.setLastUpdatedTimestamp(System.currentTimeMillis());

		SMCSReportManager.callDeleteItem(manager, targetId);
	}

}
