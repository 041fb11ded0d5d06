/*
 * Turns one HTTP response into queue updates, retries and callbacks for a single request.
 * sendResponseMessage stores the response before the base class dispatches to onSuccess or
 * onFailure, and both rebuild its headers into a case-insensitive map. A success is accepted only
 * after the server and hash checks. The request then leaves the queue, the next one is started,
 * and the result is posted to callbackHandler as a filled service event or as a parsed object.
 * onFailure classifies the error, may clear credentials and pause all clients, and then either
 * schedules a retry or drops the request and reports failure.
 */
package com.meldelix.draw2.net;

import com.google.gson.JsonSyntaxException;
import com.meldelix.draw2.event.SMServiceEvent;
import com.meldelix.draw2.TextResponseHandler;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Handles one HTTP response for a request. A non-null cachedToken means the outcome is not
 * reported to the caller; the request is only dropped from the queue.
 */
class APIClientHttpResponseHandler extends TextResponseHandler {
    /**
     * Null until sendResponseMessage runs; onFailure treats null as a response with no headers.
     */
    private HttpResponse mResponse;
    final APIClient client;
    final String cachedToken;
    final APIRequest smRequest;
    final APIClientResponseHandler responseHandler;

    APIClientHttpResponseHandler(APIClient client, String cachedToken, APIRequest request, APIClientResponseHandler responseHandler) {
        this.client = client;
        this.cachedToken = cachedToken;
        this.smRequest = request;
        this.responseHandler = responseHandler;
    }

    @Override // com.meldelix.draw2.TextResponseHandler
    public void sendResponseMessage(HttpResponse response) {
        // Kept so onSuccess and onFailure can read the response headers.
        this.mResponse = response;
        super.sendResponseMessage(response);
    }

    @Override // com.meldelix.draw2.TextResponseHandler
    public void onSuccess(String content) {
        // With a cached token, a success just removes the request; no header checks or callbacks
        // happen.
        if (this.cachedToken != null) {
            this.client.removeElementFromQueue(this.smRequest);
            return;
        }
        // Header names are case-insensitive: "blob-revision" is found whatever case the server sent.
        Map<String, String> headersMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Header[] allHeaders = this.mResponse.getAllHeaders();
        for (Header header : allHeaders) {
            headersMap.put(header.getName(), header.getValue());
        }
        // A response counts only when it comes from the expected server and its hash matches the
        // body; otherwise it goes through the failure path.
        if (!this.client.isSomethingServer(headersMap)) {
            // Status 503 is not 4xx, so a persistable queued request goes to the retry branch;
            // since these headers fail the server check, it waits the constant 15000 ms.
            onFailure(new HttpResponseException(503, "not the something server"), "connection issue");
        } else if (!this.client.extractAndTestHashHeader(headersMap, content)) {
            // In onFailure the same hash test fails again, so hashFailed is true and the request
            // is removed and reported without a retry.
            onFailure(new HttpResponseException(400, "response hash failed validation"), "connection issue");
        } else {
            // Auth and system headers are taken only from a validated response.
            this.client.extractAuthHeaders(headersMap);
            this.client.extractSystemHeaders(headersMap);
            if (!this.smRequest.isSkipQueue()) {
                // The entry is removed before draining so the next queued request can become the
                // head.
                this.client.removeElementFromQueue(this.smRequest);
                this.client.emptyQueue();
            }
            if (this.smRequest.isPersistable()) {
                // The request's own event is reused and filled with the response and request data
                // before it is posted.
                SMServiceEvent event = this.smRequest.getEvent();
                event.setSuccess(true);
                event.setResponseHeaders(headersMap);
                event.setPathParams(this.smRequest.getPathParams());
                event.setRequestBody(this.smRequest.getRequestBody());
                event.setContent(content);
                this.client.callbackHandler.post(new ServiceEventPostRunnable(this, event));
            } else if (this.responseHandler != null) {
                Class<?> responseType = this.responseHandler.getResponseType();
                Object responseObject = JsonHelper.fromJson(content, responseType);
                // A body that does not parse to the handler's type is reported as a failure
                // although HTTP succeeded; a queued request has already left the queue here, so it
                // is not retried.
                if (responseObject == null) {
                    this.client.callbackHandler.post(new NullResponseFailureRunnable(this, content));
                    return;
                }
                // This string is built but never used.
                String str = "success for: " + this.smRequest + "\nresponse type: " + responseType + "\ncontent: " + content + "\nresponseObject: " + responseObject + "\nrequestBody: " + this.smRequest.getRequestBody();
                this.client.callbackHandler.post(new ResponseSuccessRunnable(this, responseObject, headersMap));
            }
        }
    }

    @Override // com.meldelix.draw2.TextResponseHandler
    public void onFailure(Throwable e, String content) {
        int statusCode;
        // Errors without an HTTP status count as 500, which leads to the server-error retry
        // branch.
        if (e != null && e instanceof HttpResponseException) {
            statusCode = ((HttpResponseException) e).getStatusCode();
        } else {
            statusCode = 500;
        }
        Map<String, String> headersMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        HttpResponse response = this.mResponse;
        if (response != null) {
            for (Header header : response.getAllHeaders()) {
                headersMap.put(header.getName(), header.getValue());
            }
        }
        // Exponential is the default; only the session-token case and persistable failures with
        // headers that fail the server check change it.
        DelayType delayType = DelayType.Exponential;
        Error error;
        // Missing, malformed or error-less bodies all yield an Error with no map.
        if (content == null) {
            error = new Error(null, e);
        } else {
            error = null;
            try {
                // A body without an "error" object gives code 0, which takes the default branch
                // below, so a 4xx reply with code 0 is not retried.
                Map<String, Object> contentMap = JsonHelper.toMap(content);
                if (contentMap instanceof Map) {
                    Object errorObject = contentMap.get("error");
                    if (errorObject instanceof Map) {
                        Map errorMap = (Map) errorObject;
                        error = new Error(errorMap, e);
                    } else {
                        error = new Error(null, e);
                    }
                } else {
                    error = new Error(null, e);
                }
            } catch (JsonSyntaxException syntaxException) {
                error = new Error(null, e);
            }
        }
        boolean hashFailed;
        // A hash mismatch from the expected server blocks both header extraction and retries.
        if (this.client.isSomethingServer(headersMap) && !this.client.extractAndTestHashHeader(headersMap, content)) {
            hashFailed = true;
        } else {
            this.client.extractAuthHeaders(headersMap);
            this.client.extractSystemHeaders(headersMap);
            hashFailed = false;
        }
        boolean shouldRetry;
        // Only validated, queued requests with a real exception are considered for retry.
        if (!hashFailed && !this.smRequest.isSkipQueue() && e != null) {
            // The error code in the body decides handling only for 4xx statuses.
            if (statusCode < 500 && statusCode >= 400) {
                // Example: a 401 whose body holds {"error": {"code": 102}} retries at once without
                // a session token, while a 404 with code 0 ends without retry.
                switch (error.getCode()) {
                    case 102:
                        // session token rejected: drop it and retry right away
                        if (this.cachedToken != null) {
                            this.client.removeElementFromQueue(this.smRequest);
                            return;
                        }
                        // The session token is cleared so the retry can obtain a new one; it runs
                        // at once with no delay.
                        AppCredentials.SHARED_INSTANCE.setSessionToken(null);
                        delayType = DelayType.None;
                        shouldRetry = true;
                        break;
                    case 103:
                        // invalid credentials: clear them, pause all clients and notify
                        if (this.cachedToken != null) {
                            this.client.removeElementFromQueue(this.smRequest);
                            return;
                        }
                        // The queue is trimmed and the request reset before pausing, so it can be
                        // resent once credentials exist again.
                        this.client.removeNPsFromQueue(this.smRequest);
                        this.client.resetQueueRequest(this.smRequest);
                        AppCredentials.SHARED_INSTANCE.clear();
                        // pauseAll stops every client, so queued work waits until a client is
                        // unpaused.
                        APIClient.pauseAll();
                        this.client.callbackHandler.post(new InvalidCredentialsEventRunnable(this));
                        if (!this.smRequest.isPersistable()) {
                            this.client.callbackHandler.post(new InvalidCredentialsFailureRunnable(this, error, content));
                        }
                        // Returning here skips the final removal and the generic failure callback
                        // below.
                        return;
                    case 116:
                        // banned user: clear credentials, pause all clients and notify
                        if (this.cachedToken != null) {
                            this.client.removeElementFromQueue(this.smRequest);
                            return;
                        }
                        this.client.removeNPsFromQueue(this.smRequest);
                        this.client.resetQueueRequest(this.smRequest);
                        AppCredentials.SHARED_INSTANCE.clear();
                        APIClient.pauseAll();
                        if (!this.smRequest.isPersistable()) {
                            // Unlike code 103, a non-persistable request is dropped here instead
                            // of kept for later.
                            this.client.removeElementFromQueue(this.smRequest);
                            this.client.callbackHandler.post(new BannedUserFailureRunnable(this, error, content));
                        }
                        this.client.callbackHandler.post(new BannedUserEventRunnable(this));
                        return;
                    default:
                        shouldRetry = false;
                        break;
                }
            } else if (this.smRequest.isPersistable()) {
                // For 5xx or non-HTTP errors, a reply from the expected server increments
                // numRetries and keeps the exponential delay; otherwise the delay is the constant
                // 15000 ms and numRetries is not incremented.
                if (this.client.isSomethingServer(headersMap)) {
                    this.smRequest.incrementRetries();
                    shouldRetry = true;
                } else {
                    delayType = DelayType.Const;
                    shouldRetry = true;
                }
            } else {
                // A non-persistable request is not retried on 5xx or non-HTTP errors.
                shouldRetry = false;
            }
        } else {
            shouldRetry = false;
        }
        // The retry limit is checked before any delay is chosen, so a request at its limit ends
        // here even when a retry was asked for.
        if (!this.smRequest.hasMaxRetries() && shouldRetry) {
            long delay;
            switch (delayType) {
                case Exponential:
                    // With 0, 1 and 2 retries this gives 2000, 4000 and 8000 ms.
                    delay = Math.round(Math.pow(2.0, this.smRequest.getNumRetries()) * 2000.0);
                    break;
                case Const:
                    delay = 15000L;
                    break;
                default:
                    delay = 0L;
                    break;
            }
            // The request is not removed while the retry waits, so it stays ahead of later queued
            // requests.
            APIClient.sharedExecutor.schedule(new RetryRequestRunnable(this), delay, TimeUnit.MILLISECONDS);
        } else {
            // When retries end, the request leaves the queue and the next one starts; failure is
            // reported only without a cached token.
            if (!this.smRequest.isSkipQueue()) {
                this.client.removeElementFromQueue(this.smRequest);
                this.client.emptyQueue();
            }
            if (this.cachedToken == null) {
                this.client.callbackHandler.post(new RequestFailureRunnable(this, headersMap, content, error));
            }
        }
    }
}
