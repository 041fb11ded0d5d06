/*
 * Decides which login choices (email, Facebook, anonymous) are offered, computing them once when
 * the shared instance is built. All three booleans must be present in the app manifest's
 * meta-data, and the build fails if any is missing. A remote experiment value may then override
 * the email and Facebook flags, and a final check keeps email on if everything ended up off.
 * Afterwards the flags change only through the setters, and the getters return their current
 * values.
 */
package com.meldelix.sdk.msc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.meldelix.sdk.msc.MSCManager;

public class LoginButtonPickerUtil {
	
	private static volatile LoginButtonPickerUtil mLoginButtonPicker;
	private boolean isEmailLoginSupported;
	private boolean isFacebookLoginSupported;
	private boolean isAnonymousLoginSupported;
	
	/**
	 * Created lazily on first call; later calls return the existing instance and ignore the
	 * context they pass.
	 */
	public static LoginButtonPickerUtil getSharedInstance(Context context) {
		if (mLoginButtonPicker == null) {
			mLoginButtonPicker = new LoginButtonPickerUtil(context);
		}
		return mLoginButtonPicker;
	}
	
	private LoginButtonPickerUtil(Context context) {
		checkButtonVisibility(context);
	}
	
	private void checkButtonVisibility(Context context) {
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Can't get meta-data from AndroidManifest.xml", e);
		}
		Bundle bundle = ai.metaData;
		
		// A missing key makes getSharedInstance throw IllegalArgumentException, so the manifest
		// must declare all three keys even when the value is false.
		if (bundle.get("EmailLoginSupported") == null) {
			throw new IllegalArgumentException("EmailLoginSupported not set in manifest");
		}
		if (bundle.get("FacebookLoginSupported") == null) {
			throw new IllegalArgumentException("FacebookLoginSupported not set in manifest");
		}
		if (bundle.get("AnonymousLoginSupported") == null) {
			throw new IllegalArgumentException("AnonLoginSupported not set in manifest");
		}
		
		isEmailLoginSupported = bundle.getBoolean("EmailLoginSupported");
		isFacebookLoginSupported = bundle.getBoolean("FacebookLoginSupported");
		isAnonymousLoginSupported = bundle.getBoolean("AnonymousLoginSupported");

		String exp = MSCManager.getWfnExperimentValue("msc_auth_splash_buttons");
		// Null or "false" keeps the manifest values; "1" turns email off and Facebook on, "2"
		// turns email on and Facebook off, and any other value turns both on. The anonymous flag
		// is never touched by the experiment.
		if (exp != null && !exp.equals("false")) {
			isEmailLoginSupported = !exp.equals("1");
			isFacebookLoginSupported = !exp.equals("2");
		}

		// Runs after the experiment override so the computed state always has at least one option;
		// the setters can still turn all three off later.
		if (!isAnonymousLoginSupported && !isEmailLoginSupported && !isFacebookLoginSupported) {
			isEmailLoginSupported = true; // Keep at least one login option enabled.
		}
	}
	
	public boolean getEmailLoginEnabled() {
		return this.isEmailLoginSupported;
	}
	
	public boolean getFacebookLoginEnabled() {
		return this.isFacebookLoginSupported;
	}
	
	public boolean getAnonLoginEnabled() {
		return this.isAnonymousLoginSupported;
	}
	
	public void setEmailLoginEnabled(boolean mode) {
		this.isEmailLoginSupported = mode;
	}
	
	public void setFacebookLoginEnabled(boolean mode) {
		this.isFacebookLoginSupported = mode;
	}
	
	public void setAnonLoginEnabled(boolean mode) {
		this.isAnonymousLoginSupported = mode;
	}
}
