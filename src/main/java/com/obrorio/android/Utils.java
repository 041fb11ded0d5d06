/*
 * Reads device and app identifiers from Android system services and turns an absent value, or a
 * lookup failure that is caught, into an empty string.
 */
package com.obrorio.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and app identifiers sent with the offerwall url. Each gives an empty string when the
 * device does not tell it.
 */
final class Utils {

	private Utils() {
	}

	static String getAppVer(Context context) {
		try {
			// Looks up this app's own package with no extra flags and returns its versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	static String getAndroidId(Context context) {
		return emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * The wifi MAC address without colons.
	 */
	static String getMacAddress(Context context) {
		// A missing wifi service or missing connection info both lead to the empty string below.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
		if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
			return "";
		}
		// For "aa:bb:cc:dd:ee:ff" this returns "aabbccddeeff".
		return wifiInfo.getMacAddress().replaceAll(":", "");
	}

	/**
	 * The IMEI; it needs the phone state permission.
	 */
	static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Without the permission, getDeviceId throws SecurityException, which is caught below
			// and turned into an empty string.
			return telephonyManager != null ? emptyIfNull(telephonyManager.getDeviceId()) : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	private static String emptyIfNull(String value) {
		return value != null ? value : "";
	}
}
