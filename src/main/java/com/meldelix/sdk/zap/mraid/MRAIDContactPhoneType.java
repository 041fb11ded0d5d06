/*
 * Text labels MRAIDContact writes for each phone number's type.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDContactPhoneType {

	String Other = "other";
	String Home = "home";
	String Mobile = "mobile";
	String Work = "work";
}
