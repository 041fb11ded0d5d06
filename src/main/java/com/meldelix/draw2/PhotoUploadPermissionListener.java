/*
 * Holds a pending photo upload until publish permission is settled. A grant retries
 * FacebookManager.uploadPhoto with the same file, message and callback, while a denial drops the
 * upload without calling the callback.
 */
package com.meldelix.draw2;

import java.io.File;

class PhotoUploadPermissionListener implements FacebookPermissionListener 
{
	final private File file;
	final private String message;
	final private FacebookCallback listener;
	final private FacebookManager fM;
	
	PhotoUploadPermissionListener(FacebookManager facebookManager, File photo, String message, FacebookCallback originalCallback) {
		this.fM = facebookManager;
		this.file = photo;
		this.message = message;
		this.listener = originalCallback;
	}

	@Override
	public void onGranted() {
		fM.uploadPhoto(file, message, listener);
	}
	
	@Override
	public void onDenied() {}
}
