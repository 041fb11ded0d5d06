/*
 * Builds a POST request on BaseRequest whose response payload is an HttpEntity. Constructors take
 * optional headers and a body, given either as raw bytes or as an HttpEntity that is read fully
 * into a byte array. The parameter map passed to the base is always null. onPostExecute then hands
 * the outcome to the listener with the same three-way split as the GET request.
 */
package com.meldelix.core.net.request.simple;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.BaseRequest.Type;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpPostRequest extends BaseRequest<HttpEntity> {
    private static final long serialVersionUID = -1036769848279526723L;
    private static final String LOG_TAG = "HttpPostRequest";


    public HttpPostRequest(String url, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.POST, null, responseListener);
    }

    public HttpPostRequest(String url, Map<String, String> headers, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.POST, null, responseListener);
        setHeaders(headers);
    }

    public HttpPostRequest(String url, HttpEntity entity, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.POST, null, responseListener);
        try {
            // EntityUtils.toByteArray reads the entity's whole content into memory, so a
            // non-repeatable entity cannot be read again afterwards. A read failure is only
            // logged, and the request is left without a body rather than the constructor failing.
            setBody(EntityUtils.toByteArray(entity));
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "IOException converting HttpEntity to byte array: " + e.getMessage());
        }
    }

    public HttpPostRequest(String url, Map<String, String> headers, HttpEntity entity, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.POST, null, responseListener);
        setHeaders(headers);

        try {
            // This is the same conversion and logged failure as the entity-only constructor, done
            // after the headers are set.
            setBody(EntityUtils.toByteArray(entity));
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "IOException converting HttpEntity to byte array: " + e.getMessage());
        }
    }

    public HttpPostRequest(String url, Map<String, String> headers, byte[] body, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.POST, null, responseListener);
        setHeaders(headers);
        setBody(body);
    }

    @Override
    public void onPostExecute() {
        if (hasListener()) {
            if (hasErrors()) {
                // The entity goes along only when a response object exists, so an error body can
                // still reach the listener.
                getListener().onError(getErrorCode(), getErrorMessage(), (getResponse() != null ? getResponse().getEntity() : null));
            }
            else if (getResponse() == null) {
                // As in the GET request, a missing response is reported as an error with the client
                // error code 600 even when no error was flagged.
                getListener().onError(SC_INTERNAL_CLIENT_ERROR, getErrorMessage(), null);
            }
            else {
                // Success passes the status code from the status line, every response header and
                // the entity to onSuccess.
                getListener().onSuccess(getResponse().getStatusLine().getStatusCode(), getResponse().getAllHeaders(), getResponse().getEntity());
            }
        }
    }
}
