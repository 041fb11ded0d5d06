/*
 * Declares native methods passing an Activity to native code; calling one before its library is
 * loaded throws UnsatisfiedLinkError.
 */
package com.meldelix.core.util;

import android.app.Activity;

/**
 * Native hooks into the activity lifecycle
 *
 */
public class JNIInitializer {
	public static native boolean onStartZDK(Activity activity);
	public static native boolean onDestroyActivityZDK(Activity activity);
	public static native boolean onResumeActivityZDK(Activity activity);
}
