package com.meldelix.sdk.msc.api;

import com.meldelix.sdk.msc.api.services.Meldelix;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for parsing a JSONObject response.  This object will be used to create a
 * outgoing object.  This pattern of parsing JSON will be reused often so its worth having a
 * class that specializes in this.
 */
public abstract class MscResponseParser<T>
{
    public static final String API_ERROR_KEY = "error";
    public static final String PLUGIN_LIST_KEY = "list";
    public static final String PLUGIN_DATA_KEY = "data";

    //The result of the parse, this could be null.
    private Object mResult;

    /**
     * Constructs this object with an initial result value.  This may change later when 
     * actually parsing the response.
     * @param result The initial result value.
     */
    public MscResponseParser(T result)
    {
        mResult = result;
    }

    /**
     * Gets the result of the parsing of the response.
     * @return The result of this parsing.
     */
    public MscTaskResult<T> getResult(String logTag, String method, MscTaskResult<JSONObject> response)
    {
        MscMeldelixError error = null;
        try
        {
            JSONObject data = verifyResult(response, logTag, method);
            // An error set by verifyResult skips parse, leaving mResult at its constructor value.
            if (response.getError() == null)
            {
                mResult = parse(data);
            }
            error = response.getError();
        }
        catch (Exception e)
        {
            error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0,
                    "Exception iterating response for " + method + ": " + e.toString());
            Meldelix.log(android.util.Log.ERROR, logTag, error.getMessage());
        }
        // Unchecked cast; mResult is only ever assigned a T, from the constructor or from parse.
        return new MscTaskResult<T>((T)mResult, error);
    }

    /**
     * Verifies the response is error free and non-null before iterating.
     * @param result The result to verify.
     * @param logTag The log tag to log errors with.
     * @param method The API method name
     */
    public static JSONObject verifyResult(MscTaskResult<JSONObject> result, String logTag, String method) throws JSONException
    {
        // Returns null when an error was already set; callers must check result.getError() before
        // using the returned object.
        JSONObject data = null;
        
        // An existing transport error is only logged, not replaced, so the original error reaches
        // the caller.
        if (result.getError() != null)
        {
            Meldelix.log(android.util.Log.ERROR, logTag, "Error from Meldelix API (" + method + "): " + result.getError());
        }
        else
        {
            data = result.getResult();
            if (data == null)
            {
                result.setError(new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 1, "Meldelix API response is null (" + method + ")"));
                Meldelix.log(android.util.Log.ERROR, logTag, result.getError().getMessage());
            }
            else if (data.has(API_ERROR_KEY))
            {
                // getJSONObject throws if the error value is not an object, which surfaces as a
                // JSONException to the caller.
                result.setError(new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 1, "Error from Meldelix API (" + method + "): " +
                                                                     data.getJSONObject(API_ERROR_KEY).toString()));
                Meldelix.log(android.util.Log.ERROR, logTag, result.getError().getMessage());
            }
        }
        
        return data;
    }
    
    /**
     * Takes the JSONObject response and parses it into an object.
     * @param json
     * @return The parsed JSON response.
     */
    protected abstract T parse(JSONObject json) throws JSONException;
}
