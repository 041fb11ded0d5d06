/*
 * Shows a long flag-icon toast after a failed report. The text is the localized max-report-limit
 * message for that exact code and the generic failed-to-report message for any other code. The
 * toast is queued through the sync manager's showNext.
 */
package com.meldelix.draw2;

import android.widget.Toast;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.manager.SMCSReportManager;

public class ReportErrorRunnable implements Runnable {
	
	final SMCSReportManager manager;
	final String errorCode;
	
	public ReportErrorRunnable(SMCSReportManager manager, String errorCode) {
		this.manager = manager;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		// equals is called on errorCode, so it must be non-null.
		if (errorCode.equals("CSReport.MaxReportLimitReached")) {
			// report limit reached
			CustomToast toast = new CustomToast(R.drawable.icon_options_flag, LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_csreport_maxreportlimitreached));        		
			toast.setDuration(Toast.LENGTH_LONG);
			// Both branches pass the same 2500 ms value to showNext.
			SomethingApplication.getSyncManager().showNext(toast, 2500L);        		        		
		} else {
			CustomToast toast = new CustomToast(R.drawable.icon_options_flag, LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_failed_to_report));        		
			toast.setDuration(Toast.LENGTH_LONG);
			SomethingApplication.getSyncManager().showNext(toast, 2500L);        		        
		}
	}
}
