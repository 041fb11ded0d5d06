/*
 * Queues a flag-icon toast with the localized reported-image message through the sync manager,
 * using 2500 ms; ReportItemCallback runs it on the UI thread after a successful report.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

class ReportItemSuccessRunnable implements Runnable {
	
	final ReportItemCallback callback;
	
	ReportItemSuccessRunnable(ReportItemCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Tell the user the image was reported
		SomethingApplication.getSyncManager().showNext(
				new CustomToast(R.drawable.icon_options_flag,
						LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_reported_image)),
				2500L);
	}

}
