/*
 * Reads an HTTP response into a string on the request thread. It then hands success or failure to
 * the overridable callbacks through post, which picks the thread they run on.
 */
package com.meldelix.draw2;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Receives the answer of an AsyncHttpClient request as text: onSuccess for a status below 300,
 * onFailure (with an HttpResponseException holding the status) otherwise or when the request
 * fails. Callbacks run on the thread that created the handler when it has a looper, else on the
 * request thread.
 */
public class TextResponseHandler {

    private final Handler mHandler;

    public TextResponseHandler() {
        // The looper is captured at construction, so the creating thread decides where callbacks
        // run for the handler's whole life.
        mHandler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
    }

    /**
     * Empty by default so subclasses override only what they need. Content is null when the
     * response had no entity.
     */
    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    /** Called on the request thread with the whole response. */
    public void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String body = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The whole body is read as UTF-8 before the status is checked, so a failing
                // status still hands its body to onFailure.
                body = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            // A read error ends the method here with null content, and the status is never looked
            // at.
            sendFailureMessage(e, null);
            return;
        }
        if (status.getStatusCode() >= 300) {
            // For example, a 404 gives an HttpResponseException with code 404 and the reason
            // phrase, plus the body as content.
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
        } else {
            sendSuccessMessage(body);
        }
    }

    protected void sendSuccessMessage(final String content) {
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(content);
            }
        });
    }

    /** Called on the request thread when the request fails before a response arrives. */
    public void sendFailureMessage(final Throwable error, final String content) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, content);
            }
        });
    }

    /**
     * Being final keeps every callback on this one dispatch path. Without a looper, the callback
     * runs at once, before post returns.
     */
    protected final void post(Runnable callback) {
        if (mHandler != null) {
            mHandler.post(callback);
        } else {
            callback.run();
        }
    }
}
