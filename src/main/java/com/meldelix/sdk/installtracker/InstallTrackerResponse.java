/*
 * Wraps a parsed JSON reply and reads its result, data and msg fields. getData and getMsg return
 * null when the key is missing, while the typed getData accessors throw JSONException instead.
 * isSuccess treats a missing result as failure.
 */
package com.meldelix.sdk.installtracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InstallTrackerResponse {
    /**
     * Code used for failures raised on the client rather than taken from an HTTP status.
     */
    public static final int INTERNAL_ERROR = 600;
    private JSONObject mResponse;
    
    InstallTrackerResponse() {
        this.mResponse =  new JSONObject(); 
   }
    
    /**
     * Throws JSONException when the body is not a JSON object, leaving callers to decide how to
     * report it.
     */
    InstallTrackerResponse(String body) throws JSONException  {
        this.mResponse = new JSONObject(body);
    }
    
    InstallTrackerResponse(JSONObject response) {
        this.mResponse = response;
    }
    
    public JSONObject getResponse() {
        return this.mResponse;
    }
    
    public boolean isSuccess() {
        // Success only when result is exactly the string success; a missing result defaults to
        // failure, so an empty response object is never successful.
        return "success".equals(this.mResponse.optString("result", "failure"));
    }
    
    public String getData() {
        try {
            return this.mResponse.getString("data");
        } catch (JSONException e) {}
        return null;
    }
    
    public boolean getDataBoolean() throws JSONException  {
        return this.mResponse.getBoolean("data");
    }
    
    public double getDataDouble() throws JSONException  {
        return this.mResponse.getDouble("data");
    }
    
    public int getDataInt() throws JSONException {
        return this.mResponse.getInt("data");
    }
    
    public JSONArray getDataJSONArray() throws JSONException {
        return this.mResponse.getJSONArray("data");
    }
    
    public JSONObject getDataJSONObject() throws JSONException {
        return this.mResponse.getJSONObject("data");
    }
    
    public long getDataLong() throws JSONException {
        return this.mResponse.getLong("data");
    }
    
    public String getDataString() throws JSONException {
        return this.mResponse.getString("data");
    }
    
    public String getMsg() {
        try {
            return this.mResponse.getString("msg");
        } catch (JSONException e) {}
        return null;
    }
    
    public String toString() {
        return this.mResponse.toString();
    }
}
