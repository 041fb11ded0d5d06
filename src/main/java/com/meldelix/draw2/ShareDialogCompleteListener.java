/*
 * Completion listener for the share dialog that ignores both the returned values and any error.
 */
package com.meldelix.draw2;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class ShareDialogCompleteListener implements WebDialog.OnCompleteListener {
	private final FacebookManager manager;

	ShareDialogCompleteListener(FacebookManager facebookManager) {
		this.manager = facebookManager;
	}

	public void onComplete(Bundle values, FacebookException error) {}
}
