/*
 * Turns the data of a getAttributes response into a map from attribute name to string value. Both
 * constructors parse only after the base class holds the data, so the map is fixed at
 * construction. Data that is not an object with an "attributes" object yields an empty map.
 */
package com.meldelix.sdk.zap.adengine;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GetAttributesResult extends AdEngineResult
{
    interface GetAttributesResultKey {
        static final String Attributes = "attributes";
    }

    private final Map<String,String> mAttributes;

    public GetAttributesResult(SimpleHttpResponse response){
        super(response);
        this.mAttributes = GetAttributesResult.readAttributes(this.getData());
    }

    public GetAttributesResult(Object data, String errorCode, String errorMessage){
        super(data, errorCode, errorMessage);
        this.mAttributes = GetAttributesResult.readAttributes(this.getData());
    }

    public Map<String,String> getAttributes(){
        return this.mAttributes;
    }

    /**
     * Any data that is not a JSONObject, including null, gives an empty map.
     */
    public static Map<String,String> readAttributes(Object getAttributesData){

        Map<String, String> result = new HashMap<String, String>();

        if(getAttributesData instanceof JSONObject){
            GetAttributesResult.readAttributes((JSONObject)getAttributesData, result);
        }

        return result;
    }

    protected static void readAttributes(JSONObject data, Map<String, String> output) {

        // A missing or non-object "attributes" entry leaves the output unchanged.
        JSONObject attributes = data.optJSONObject(GetAttributesResultKey.Attributes);

        if (attributes != null) {
            for(Iterator<String> iterator = attributes.keys(); iterator.hasNext();) {
                // get key
                String key = iterator.next();
                // get value
                String value = attributes.optString(key);
                // optString returns an empty string rather than null for a missing key, and turns
                // non-string values into their string form.
                if (value != null) {
                    output.put(key, value);
                }
            }
        }
    }
}
