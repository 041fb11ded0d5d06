/*
 * Checks once, on first use, whether the package manager reports a front camera, and keeps the
 * answer in one process-wide instance.
 */
package com.braneria.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device offers the ads; one instance per process.
 */
final class DeviceInfo {
	private static DeviceInfo sInstance;

	private final boolean frontCamera;

	private DeviceInfo(Context context) {
		frontCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	static synchronized DeviceInfo getDeviceInfoController(Context context) {
		if (sInstance == null) {
			// Later calls get this instance back, whatever context they pass.
			sInstance = new DeviceInfo(context.getApplicationContext());
		}
		return sInstance;
	}

	boolean hasFrontCamera() {
		return frontCamera;
	}
}
