/*
 * Subclass of TextResponseHandler that checks a response's Content-Type and status, then reads the
 * whole body into a byte array and hands it to onSuccess through the inherited post. Every
 * failure, including a body that cannot be read, goes through sendFailureMessage. The two-argument
 * onFailure forwards to the one-argument form and drops the content.
 */
package com.meldelix.draw2;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Receives the answer of an AsyncHttpClient request as bytes. A response whose Content-Type is not one
 * of the allowed types, or whose status is 300 or more, ends in onFailure.
 */
public class BinaryResponseHandler extends TextResponseHandler {

    private final String[] mAllowedContentTypes;

    public BinaryResponseHandler(String[] allowedContentTypes) {
        super();
        mAllowedContentTypes = allowedContentTypes;
    }

    public void onSuccess(byte[] binaryData) {
    }

    public void onFailure(Throwable error) {
    }

    @Override
    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    @Override
    public void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        Header contentType = response.getFirstHeader("Content-Type");
        // The type is checked before the status, so a 500 reply with a disallowed type reports
        // "Content-Type not allowed" with code 500 instead of its reason phrase.
        if (contentType == null || !isAllowed(contentType.getValue())) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), "Content-Type not allowed"), null);
            return;
        }
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), null);
            return;
        }
        try {
            HttpEntity entity = response.getEntity();
            // A response with no entity gives an empty array rather than null.
            final byte[] data = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(data);
                }
            });
        } catch (IOException e) {
            sendFailureMessage(e, null);
        }
    }

    private boolean isAllowed(String contentType) {
        for (String allowed : mAllowedContentTypes) {
            // Uses a case-sensitive prefix match, so an allowed "image/" accepts both "image/png"
            // and "image/jpeg".
            if (contentType.startsWith(allowed)) {
                return true;
            }
        }
        return false;
    }
}
