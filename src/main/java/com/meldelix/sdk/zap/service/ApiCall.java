/*
 * Base class for one remote API call: a subclass supplies the call's JSON arguments and turns the
 * HTTP response into its own result type. execute creates the request object on the caller's
 * thread. Then, on an executor, it builds a form body whose payload wraps the single plugin.method
 * call and the optional token, sends it synchronously, and hands the response to createResult and
 * then postExecute. The class-wide default endpoint is read when each call is constructed, so
 * setDefaultURL must come before creating the calls that should use it.
 */
package com.meldelix.sdk.zap.service;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.zap.execution.AsyncExecutionBlock;
import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.zap.network.SimpleHttpRequest;
import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.network.URLEncodedForm;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCall<Result extends ApiResult>
{
    /**
     * Mutable and shared by all calls; each instance copies the current value into mURL when it is
     * constructed, so later changes do not reach existing calls.
     */
    private static String DEFAULT_URL = "https://api.meldelix.com";
    static final String LOG_TAG = ApiCall.class.getSimpleName();

    public static final String MELDELIX_API_URL = "https://api.meldelix.com";
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static final String HTTP_METHOD = "POST";
    public static final String DAPI_VERSION = "1.2";

    /**
     * Short keys used in the form and payload; changing a value changes the wire format.
     */
    interface DapiMethodCallParameter
    {
        public static final String Version = "v";
        public static final String Payload = "p";
        public static final String Calls = "c";
        public static final String Method = "m";
        public static final String Args = "al";
        public static final String Token = "t";
    }

    private String mURL = DEFAULT_URL;
    
    final String mPlugin;
    final String mMethod;
    private ApiToken mToken;

    public static String getDefaultURL()
    {
        return DEFAULT_URL;
    }

    public static void setDefaultURL(String newDefaultURL)
    {
        // Null or empty values are ignored, and the previous default stays in force.
        if (!TextUtils.isEmpty(newDefaultURL))
        {
            DEFAULT_URL = newDefaultURL;
        }
    }

    public ApiCall(String plugin, String method)
    {
        mPlugin = plugin;
        mMethod = method;
    }

    public String getPlugin() { return mPlugin; }
    public String getMethod() { return mMethod; }
    public ApiToken getToken() { return mToken; }
    public void setToken(ApiToken token) { mToken = token; }
    public String getURL() { return mURL; }
    public void setURL(String url) { mURL = url; }

    public SimpleHttpRequest execute(CompletionBlock<Result> callback)
    {
        return execute(ServiceThreadPoolExecutor.getSharedThreadPool(), callback);
    }
    
    public SimpleHttpRequest execute(Executor executor, CompletionBlock<Result> callback)
    {
        // The request is created here and returned at once, so the caller holds it while its body
        // is still unset; the body is attached only on the executor thread.
        final SimpleHttpRequest request = new SimpleHttpRequest(mURL, HTTP_METHOD);
        executor.execute(new AsyncExecutionBlock<Result>(callback)
        {
            @Override
            protected Result execute()
            {                
                SimpleHttpResponse httpResponse = null;
                // Any failure while building the body, including a JSONException from
                // getParameters, or while sending, is turned into a response carrying the
                // exception. This means createResult always gets a non-null response.
                try
                {        
                    URLEncodedForm requestBody = buildRequestBody();
                    request.setBody(requestBody.getBytes(), CONTENT_TYPE);

                    httpResponse = request.executeSynchronously();
                }
                catch(Exception ex)
                {
                    Log.w(LOG_TAG, "Exception creating httpRequest for call " + mPlugin + "." + mMethod, ex);
                    httpResponse = new SimpleHttpResponse(ex);
                }

                Result result = createResult(httpResponse);
                // postExecute runs on the executor thread, after createResult and before the
                // result is returned from this block.
                postExecute(result);
                
                return result;
            }
        });
        
        return request;
    }

    /**
     * With plugin "user", method "get" and parameters {"id":5}, the form has v=1.2 and
     * p={"c":[{"m":"user.get","al":{"id":5}}],"t":{...}}, where "t" holds the token's JSON and is
     * left out when no token is set. Only one call is placed in the array.
     */
    protected URLEncodedForm buildRequestBody() throws UnsupportedEncodingException, JSONException
    {
        JSONObject parameters = getParameters();

        // multicall format:
        // callargs = {"c":[{"m": "plugin.method", "al":{args}}]}  
        JSONObject callArgs = new JSONObject();
        callArgs.put(DapiMethodCallParameter.Method, mPlugin + "." + mMethod);
        callArgs.put(DapiMethodCallParameter.Args, parameters);

        JSONArray calls = new JSONArray();
        calls.put(callArgs);

        JSONObject payload = new JSONObject();
        payload.put(DapiMethodCallParameter.Calls, calls);
        if (mToken != null)
        {
          payload.put(DapiMethodCallParameter.Token, mToken.getToken());
        }
        
        URLEncodedForm urlEncodedForm = new URLEncodedForm();
        urlEncodedForm.append(DapiMethodCallParameter.Version, DAPI_VERSION);
        urlEncodedForm.append(DapiMethodCallParameter.Payload, payload.toString());

        return urlEncodedForm;
    }

    /**
     * Called for failed calls as well as successful ones, so overrides must inspect the result
     * before using its data.
     */
    protected void postExecute(Result result)
    {
        // default implementation does nothing
    }

    /**
     * Arguments are placed under "al". A JSONException thrown here becomes an error response
     * instead of escaping execute.
     */
    public abstract JSONObject getParameters() throws JSONException;
    /**
     * Must handle a response built from an exception, because failures before or during sending
     * still reach this method.
     */
    public abstract Result createResult(SimpleHttpResponse httpResponse);
}
