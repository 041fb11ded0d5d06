/*
 * Wraps a GET call in the shared BaseRequest machinery, with an HttpEntity as the response
 * payload. The three constructors differ only in whether a header map and a parameter map are
 * passed on. Once the request has run, onPostExecute sends the outcome to the listener as either
 * an error or a success.
 */
package com.meldelix.core.net.request.simple;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.BaseRequest.Type;
import com.meldelix.core.net.request.ResponseListener;

import java.util.Map;

import org.apache.http.HttpEntity;

public class HttpGetRequest extends BaseRequest<HttpEntity> {
    private static final long serialVersionUID = 1895495333044456811L;

    public HttpGetRequest(String url, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.GET, null, responseListener);
    }

    public HttpGetRequest(String url, Map<String, String> headers, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.GET, null, responseListener);
        setHeaders(headers);
    }

    public HttpGetRequest(String url, Map<String, String> headers, Map<String, String> params, ResponseListener<HttpEntity> responseListener) {
        super(url, BaseRequest.Type.GET, params, responseListener);
        setHeaders(headers);
    }

    @Override
    public void onPostExecute() {
        if (hasListener()) {
            if (hasErrors()) {
                // Flagged errors take priority over everything else. The entity is included only
                // when a response object exists, so the listener may get null here.
                getListener().onError(getErrorCode(), getErrorMessage(), (getResponse() != null ? getResponse().getEntity() : null));
            }
            else {
                if (getResponse() != null) {
                    getListener().onSuccess(getResponse().getStatusLine().getStatusCode(), getResponse().getAllHeaders(), getResponse().getEntity());
                }
                else {
                    // No flagged error but no response still goes to onError, with code 600, the
                    // current error message and no entity.
                    getListener().onError(600, getErrorMessage(), null);
                }
            }
        }
    }
}
