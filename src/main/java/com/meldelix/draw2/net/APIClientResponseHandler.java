/*
 * Callback base for API requests. It records the raw HTTP response before passing it to the
 * text-handling superclass, and it holds the class the response body should be mapped to, which is
 * a HashMap unless the constructor is given a type. Subclasses override onSuccess and onFailure,
 * which do nothing here.
 */
package com.meldelix.draw2.net;

import com.meldelix.draw2.TextResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class APIClientResponseHandler<T> extends TextResponseHandler {
    public static Class<?> DEFAULT_RESPONSE_TYPE = new HashMap().getClass();
    private Class<?> mResponseType;
    private HttpResponse response;

    public APIClientResponseHandler() {
        this.mResponseType = DEFAULT_RESPONSE_TYPE;
    }

    public APIClientResponseHandler(Class<?> type) {
        assert type != null;
        this.mResponseType = type;
    }

    public Class<?> getResponseType() {
        return this.mResponseType;
    }

    public HttpResponse getResponse() {
        return this.response;
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
    }

    @Override // com.meldelix.draw2.TextResponseHandler
    public void sendResponseMessage(HttpResponse response) {
        // The response is stored before the superclass runs, so getResponse already returns it
        // while the superclass is handling the response.
        setResponse(response);
        super.sendResponseMessage(response);
    }

    public void onSuccess(T responseObject, Map<String, String> headersMap) {
    }

    public void onFailure(Error e, String content) {
    }
}
