/*
 * Holds the outcome of one API call: either a data value, or an error type and message, together
 * with flags for two specific auth errors and the HTTP response it came from. The parsing
 * constructor reads the body as UTF-8 JSON and follows the single-call reply shape, reading only
 * the first entry of "calls". The second constructor builds a result directly and creates a
 * matching response. All fields are final, so a result never changes after construction.
 */
package com.meldelix.sdk.zap.service;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult
{
    private static final String CHAR_SET = "UTF-8";

    /**
     * Error types that set the two auth flags; they are matched ignoring case.
     */
    interface ApiError
    {
        public static final String CoreAuthException = "core.authException";
        public static final String AuthSessionExpired = "auth.sessionExpired";
    }

    interface DapiResponseKey
    {
        public static final String Error = "error";
        public static final String Calls = "calls";
        public static final String Data = "data";
        public static final String Type = "type";
        public static final String Message = "message";
    }

    private final Object mData;
    private final String mErrorType;
    private final String mErrorMessage;
    private final boolean mAuthException;
    private final boolean mSessionExpired;
    private final SimpleHttpResponse mHttpResponse;

    /**
     * httpResponse must not be null, since its body and status are read directly.
     */
    public ApiResult(SimpleHttpResponse httpResponse)
    {
        Object data = null;
        String errorType = null;
        String errorMessage = null;
        try
        {
            JSONObject jsonObject = httpResponse.getBodyAsJSONObject(CHAR_SET);
            // When no JSON object came back, the status line becomes the message; for example,
            // status 502 with "Bad Gateway" gives "HttpResponse 502 Bad Gateway".
            if (jsonObject == null)
            {
                errorType = "NoResponseBody";
                errorMessage = "HttpResponse " + httpResponse.getStatusCode() + " " + httpResponse.getStatusMessage();
            }
            else if (jsonObject.has(DapiResponseKey.Error))
            {
                // no JSONArray wrapper
                JSONObject errorObject = jsonObject.getJSONObject(DapiResponseKey.Error);
                // Both type and message are required; if either is missing, a JSONException is
                // thrown and handled below.
                errorType = errorObject.getString(DapiResponseKey.Type);
                errorMessage = errorObject.getString(DapiResponseKey.Message);
            }
            else
            {
                // unwrap JSONArray wrapper
                JSONArray calls = jsonObject.getJSONArray(DapiResponseKey.Calls);
                // An empty "calls" array makes get(0) throw a JSONException, which is reported as
                // the error below.
                jsonObject = (JSONObject)calls.get(0);
                if (jsonObject.has(DapiResponseKey.Error))
                {
                    JSONObject errorObject = jsonObject.getJSONObject(DapiResponseKey.Error);
                    errorType = errorObject.getString(DapiResponseKey.Type);
                    errorMessage = errorObject.getString(DapiResponseKey.Message);
                }
                else
                {
                    // A missing "data" key throws a JSONException. A JSON null comes back as
                    // JSONObject.NULL, which still counts as data for hasData.
                    data = jsonObject.get(DapiResponseKey.Data);
                }
            }
        }
        catch (JSONException e)
        {
            // Parse failures use the exception's simple class name, such as "JSONException", as
            // the type, so they never set the auth flags.
            errorType = e.getClass().getSimpleName();
            errorMessage = e.getMessage();
        }
        catch (UnsupportedEncodingException e)
        {
            errorType = e.getClass().getSimpleName();
            errorMessage = e.getMessage();
        }

        mData = data;
        mErrorType = errorType;
        mErrorMessage = errorMessage;
        // The flags are computed once from the final error type; a null type gives false for both.
        mAuthException = ApiResult.isCoreAuthException(mErrorType);
        mSessionExpired = ApiResult.isAuthSessionExpired(mErrorType);

        mHttpResponse = httpResponse;
    }

    /**
     * Builds a result without a network round trip. If data is present, the response has status
     * 200, message "OK" and a null body; otherwise it is built from the error type.
     */
    public ApiResult(Object data, String errorType, String errorMessage)
    {
        mData = data;
        mErrorType = errorType;
        mErrorMessage = errorMessage;
        mAuthException = ApiResult.isCoreAuthException(mErrorType);
        mSessionExpired = ApiResult.isAuthSessionExpired(mErrorType);

        if (data != null)
        {
            mHttpResponse = new SimpleHttpResponse(HttpURLConnection.HTTP_OK, "OK", null);
        }
        else
        {
            mHttpResponse = new SimpleHttpResponse(errorType);
        }
    }

    public SimpleHttpResponse getHttpResponse()
    {
        return mHttpResponse;
    }

    public String getErrorType()
    {
        return mErrorType;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public Object getData()
    {
        return mData;
    }

    public boolean hasData()
    {
        // False for error replies and parse failures, since both leave data null in the parsing
        // constructor.
        return mData != null;
    }

    public boolean hasCoreAuthExceptionError()
    {
        return mAuthException;
    }

    public boolean hasAuthSessionExpiredError()
    {
        return mSessionExpired;
    }

    /**
     * The comparison ignores case, and a null errorType gives false instead of throwing.
     */
    public static boolean isCoreAuthException(String errorType)
    {
        return ApiError.CoreAuthException.equalsIgnoreCase(errorType);
    }

    public static boolean isAuthSessionExpired(String errorType)
    {
        return ApiError.AuthSessionExpired.equalsIgnoreCase(errorType);
    }
}
