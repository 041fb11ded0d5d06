/*
 * Handles a pick in the user-report category dialog by mapping the clicked position to a
 * CSReportCategoryCode and passing it to SMCSReportManager.callReportUser, leaving the activity
 * open.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldelix.draw2.manager.SMCSReportManager;
import com.meldelix.draw2.manager.SMCSReportManager.CSReportCategoryCode;

public class ReportCategoryDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final SMCSReportManager manager;
	final Activity activity;
	final String reportUrl;
	
	public ReportCategoryDialogListener(SMCSReportManager manager, Activity activity, String reportUrl) {
		this.manager = manager;
		this.activity = activity;
		this.reportUrl = reportUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The position is taken as the enum ordinal, so the dialog must list categories in enum
		// order.
		CSReportCategoryCode reportCode = CSReportCategoryCode.values()[which];
		SMCSReportManager.callReportUser(manager, activity, reportCode, reportUrl);
	}

}
