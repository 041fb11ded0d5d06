/*
 * JSON key names MRAIDContact uses for a contact and its phone numbers.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDContactParameter {

	String id = "id";
	String name = "name";
	String numbersArray = "numbers";
	String number = "number";
	String numberType = "type";
	String hasPhoto = "hasPhoto";
}
