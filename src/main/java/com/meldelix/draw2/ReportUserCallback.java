/*
 * Finishes a user report. Only the error argument decides the outcome, since the JSON response is
 * not inspected. Without an error it posts SMServiceEventReportUser for userId; with one it shows
 * the error dialog through SMCSReportManager.getInstance() rather than the held manager.
 */
package com.meldelix.draw2;

import android.app.Activity;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventReportUser;
import com.meldelix.draw2.manager.SMCSReportManager;
import com.meldelix.draw2.net.SMReportService;

import org.json.JSONObject;

public class ReportUserCallback implements SMReportService.ReportCallback {
	
	final SMCSReportManager manager;
	final String userId;
	final Activity activity;
	
	public ReportUserCallback(SMCSReportManager manager, String userId, Activity activity) {
		this.manager = manager;
		this.userId = userId;
		this.activity = activity;
	}

	@Override
	public void onComplete(JSONObject jResp, String error) {
		if (error == null) {
			SomethingApplication.getEventBus().post(new SMServiceEventReportUser(null, this.userId));
		} else {
			// Display the failure error message
			SMCSReportManager.getInstance().showDeleteDialogOnUiThread(activity, error);
		}
	}

}
