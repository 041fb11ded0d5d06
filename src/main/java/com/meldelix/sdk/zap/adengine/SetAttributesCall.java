/*
 * Builds an ad-engine setAttributes request whose parameters are the base call's parameters plus
 * one JSON object of attributes. The object is filled from a map at construction or key by key
 * afterwards, and the response is wrapped in a SetAttributesResult.
 */
package com.meldelix.sdk.zap.adengine;

import android.content.Context;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAttributesCall extends AdEngineMethodCall<SetAttributesResult>
{	
	private static final String METHOD = "setAttributes";
	
	interface SetAttributesParameter 
	{
		String Attributes = "attributes";
	}
	
	/**
	 * This is a live, mutable object. Changes made through addAttribute, or through the reference
	 * returned by getAttributes, all show up in the next getParameters call.
	 */
	private final JSONObject mAttributes;
	
	public SetAttributesCall(Context context, int snid)
	{
		super(context, METHOD, snid);
		
		mAttributes = new JSONObject();
	}
	
	public SetAttributesCall(Context context, Map<String,Object> attributes, int snid)
	{
		super(context, METHOD, snid);
		
		mAttributes = new JSONObject(attributes);
	}
	
	public void addAttribute(String key, Object value) throws JSONException
	{
		mAttributes.put(key, value);
	}
	
	public JSONObject getAttributes()
	{
		return mAttributes;
	}
	
	@Override
	public JSONObject getParameters() throws JSONException
	{
		final JSONObject result = super.getParameters();
		result.put(SetAttributesParameter.Attributes, mAttributes);
		return result;
	}

	@Override
	public SetAttributesResult createResult(SimpleHttpResponse response) 
	{
		return new SetAttributesResult(response);
	}
}
