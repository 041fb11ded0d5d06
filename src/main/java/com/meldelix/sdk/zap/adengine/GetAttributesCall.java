/*
 * Builds a getAttributes request naming the attributes to fetch and wraps the HTTP response in a
 * GetAttributesResult. The names sit in a JSON array that is added to the base parameters under
 * "attributes".
 */
package com.meldelix.sdk.zap.adengine;

import android.content.Context;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAttributesCall extends AdEngineMethodCall<GetAttributesResult>
{
    private static final String METHOD = "getAttributes";

    interface GetAttributesParameter {
        static final String Attributes = "attributes";
    }

    /**
     * getAttributes returns this same array, not a copy, so outside changes reach the request;
     * addAttribute can append after construction.
     */
    private final JSONArray mAttributes;

    public GetAttributesCall(Context applicationContext, int timeoutms){
        super(applicationContext, METHOD, timeoutms);
        this.mAttributes = new JSONArray();
    }

    public GetAttributesCall(Context applicationContext, String attribute, int timeoutms){
        super(applicationContext, METHOD, timeoutms);
        this.mAttributes = new JSONArray();
        this.mAttributes.put(attribute);
    }

    public GetAttributesCall(Context applicationContext, Collection<String> attributes, int timeoutms){
        super(applicationContext, METHOD, timeoutms);
        // Each element of the collection becomes one entry in the array, in iteration order.
        this.mAttributes = new JSONArray(attributes);
    }

    public void addAttribute(String attribute){
        this.mAttributes.put(attribute);
    }

    public JSONArray getAttributes(){
        return this.mAttributes;
    }

    @Override
    public JSONObject getParameters() throws JSONException
    {
        // The base parameters come first, then the attribute list is added alongside them.
        JSONObject result = super.getParameters();
        result.put(GetAttributesParameter.Attributes, mAttributes);
        return result;
    }

    @Override
    public GetAttributesResult createResult(SimpleHttpResponse response)
    {
        return new GetAttributesResult(response);
    }
}
