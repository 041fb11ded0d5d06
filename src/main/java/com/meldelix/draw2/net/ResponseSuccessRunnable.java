/*
 * When run, hands the parsed response object and the response headers to the response handler's
 * onSuccess. The handler is used without a null check, so it has to be set.
 */
package com.meldelix.draw2.net;

import java.util.Map;

class ResponseSuccessRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;
    final Object responseObject;
    final Map headersMap;

    ResponseSuccessRunnable(APIClientHttpResponseHandler closure, Object obj, Map map) {
        this.closure = closure;
        this.responseObject = obj;
        this.headersMap = map;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.closure.responseHandler.onSuccess(this.responseObject, this.headersMap);
    }
}
