/*
 * Parses a service's JSON reply into a String by reading the object's "data" field.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class StringResponseParser extends MscResponseParser<String>
{

	public StringResponseParser(String service)
	{
		super(service);
	}

	@Override
	public String parse(JSONObject data) throws JSONException
	{
		// Throws JSONException when the object has no "data" key, leaving the caller to handle it.
		return data.getString("data");
	}

}
