/*
 * Told whether the publish permission was granted or denied.
 */
package com.meldelix.draw2;

public abstract interface FacebookPermissionListener 
{
	public void onGranted();
	public void onDenied();
}
