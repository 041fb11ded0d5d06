/*
 * Integer codes for the CacheHandler's Message.what values: automatic poll, single-slot select,
 * manual poll, pause and resume.
 */
package com.meldelix.sdk.mobileads;

interface DefaultIncentivizedAdCache$CacheHandler$MessageType {
	public static final int POLL_ALL = 1;
	public static final int SELECT_ONE = 2;
	public static final int POLL_ALL_MANUAL = 3;
	public static final int PAUSE = 4;
	public static final int RESUME = 5;
}
