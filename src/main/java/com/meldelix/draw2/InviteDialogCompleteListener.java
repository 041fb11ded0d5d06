/*
 * Reports the outcome of the invite dialog to the caller: an error goes to onError, and a
 * non-empty result bundle goes to onSuccess with null. An empty bundle with no error produces no
 * call at all.
 */
package com.meldelix.draw2;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class InviteDialogCompleteListener implements WebDialog.OnCompleteListener {
	private final FacebookManager manager;
	private final FacebookCallback listener;

	InviteDialogCompleteListener(FacebookManager facebookManager, FacebookCallback facebookListener) {
		this.manager = facebookManager;
		this.listener = facebookListener;
	}

	public void onComplete(Bundle values, FacebookException error) {
		if (error == null) {
			if (!values.isEmpty()) {
				if (listener != null) {
					listener.onSuccess(null);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(error);
			}
		}
	}
}
