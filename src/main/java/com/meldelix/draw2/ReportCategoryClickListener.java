/*
 * Handles a pick in the item-report category dialog. The clicked position selects a
 * CSReportCategoryCode, the item at reportUrl is reported through
 * SMCSReportManager.callReportItem, and the hosting activity is then finished.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldelix.draw2.manager.SMCSReportManager;
import com.meldelix.draw2.manager.SMCSReportManager.CSReportCategoryCode;

public class ReportCategoryClickListener implements android.content.DialogInterface.OnClickListener {
	
	final SMCSReportManager manager;
	final Activity activity;
	final String reportUrl;
	
	public ReportCategoryClickListener(SMCSReportManager manager, Activity host, String enclosingUrl) {
		this.manager = manager;
		this.activity = host;
		this.reportUrl = enclosingUrl;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The position is used as the enum ordinal, so the dialog entries must follow the enum
		// order.
		CSReportCategoryCode reportCode = CSReportCategoryCode
				.values()[which];
		SMCSReportManager.callReportItem(manager, activity, reportCode,
				reportUrl);

		// Finish the hosting activity
		activity.finish();
	}

}
