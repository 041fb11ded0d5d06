/*
 * Holds one address-book contact and turns it into a JSON object. Phone numbers are collected as
 * type and number pairs, then getJson maps each type code to a text label and writes the id, the
 * name, the numbers array and the photo flag. An entry whose label or number is empty is left out
 * of the array.
 */
package com.meldelix.sdk.zap.mraid;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Pair;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRAIDContact {

	/**
	 * Kept in insertion order, with duplicates allowed, so a number added twice appears twice in
	 * the JSON array.
	 */
	private final List<Pair<Integer, String>> mPhoneNumbers = new ArrayList<Pair<Integer, String>>();
	public String id = null;
	public String name = null;
	public boolean hasPhoto = false;

	public MRAIDContact() {
	}

	/**
	 * A null number is dropped here, so getJson never reads a null number from the list.
	 */
	public void addPhoneNumber(int type, String number) {
		if (number != null) {
			mPhoneNumbers.add(new Pair<Integer, String>(type, number));
		}
	}

	public JSONObject getJson() {
		JSONArray jsonPhoneNumbers = new JSONArray();
		String phoneType, phoneNumber;
		Pair<Integer, String> pair;
		for (int iPhone=0; iPhone < mPhoneNumbers.size(); iPhone++) {
			pair = mPhoneNumbers.get(iPhone);
			phoneType = getPhoneTypeString(pair.first);
			phoneNumber = pair.second;
			// getPhoneTypeString returns a label for every code, so in practice only an empty
			// number string drops an entry.
			if (!TextUtils.isEmpty(phoneType) && !TextUtils.isEmpty(phoneNumber)) {
				JSONObjectBuilder jsonPhone = new JSONObjectBuilder();
				jsonPhone.put(MRAIDContactParameter.numberType, phoneType);
				jsonPhone.put(MRAIDContactParameter.number, phoneNumber);
				jsonPhoneNumbers.put(jsonPhone.getJSONObject());
			}
		}

		JSONObjectBuilder jsonContact = new JSONObjectBuilder();
		jsonContact.put(MRAIDContactParameter.id, this.id);
		jsonContact.put(MRAIDContactParameter.name, this.name);
		jsonContact.put(MRAIDContactParameter.numbersArray, jsonPhoneNumbers);
		jsonContact.put(MRAIDContactParameter.hasPhoto, this.hasPhoto);

		return jsonContact.getJSONObject();
	}

	/**
	 * Custom types and any code not listed fall back to other; for example TYPE_MOBILE gives
	 * mobile, while TYPE_FAX_WORK reaches the default case and gives other.
	 */
	public static String getPhoneTypeString(int type) {
		String result = null;
		switch (type) {
			case Phone.TYPE_CUSTOM:
				result = MRAIDContactPhoneType.Other;
				break;
			case Phone.TYPE_HOME:
				result = MRAIDContactPhoneType.Home;
				break;
			case Phone.TYPE_MOBILE:
				result = MRAIDContactPhoneType.Mobile;
				break;
			case Phone.TYPE_OTHER:
				result = MRAIDContactPhoneType.Other;
				break;
			case Phone.TYPE_WORK:
				result = MRAIDContactPhoneType.Work;
				break;
			default:
				result = MRAIDContactPhoneType.Other;
				break;
		}
		return result;
	}
}
