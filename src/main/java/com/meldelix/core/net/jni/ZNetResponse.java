package com.meldelix.core.net.jni;

import org.apache.http.HttpEntity;

/**
 * Container class to hold the results of the Request
 */
public class ZNetResponse {
    /**
     * Null when the request produced no HTTP response.
     */
    private HttpEntity mContent = null;
    private String mStreamingPath = null;

    /**
     * set the content for the response
     * @param content - must not be null if reading responses manually
     */
    public void setContent(HttpEntity content) {
        mContent = content;
    }

    /**
     * get the set content
     * @return the response entity object
     */
    public HttpEntity getContent() {
        return mContent;
    }

    public void setStreamingPath(String path) {
        mStreamingPath = path;
    }

    public String getStreamingPath() {
        return mStreamingPath;
    }
}
