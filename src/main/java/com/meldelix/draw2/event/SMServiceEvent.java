/*
 * Serializable carrier for the outcome of a service request: a success flag, response headers,
 * path parameters, request body, response content, an Error and a notification context map. All of
 * these are filled by setters after construction; the map constructor seeds only the notification
 * context. Each map is stored by reference as passed in.
 */
package com.meldelix.draw2.event;

import java.io.Serializable;
import java.util.Map;

public class SMServiceEvent implements Serializable
{
    /**
     * Java deserialization rejects a stream whose stored value differs from this one.
     */
    private static final long serialVersionUID = 6912256531415047548L;
    private boolean mSuccess;
    private Map<String, String> mResponseHeaders;
    private Map<String, Object> mPathParams;
    private Map<String, Object> mRequestBody;
    private String mContent;
    /**
     * Protected, so subclasses can read or replace it directly; the map constructor and
     * setNotifContext also set it.
     */
    protected Map<String, Object> mNotifContext;
    private com.meldelix.draw2.net.Error mError;

    /**
     * Leaves success false and the maps, content and error null.
     */
    public SMServiceEvent()
    {
    }

    public SMServiceEvent(Map<String, Object> parameter)
    {
        super();
        this.mNotifContext = parameter;
    }

    public boolean isSuccess()
    {
        return mSuccess;
    }

    public void setSuccess(boolean success)
    {
        this.mSuccess = success;
    }

    public Map<String, String> getResponseHeaders()
    {
        return mResponseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders)
    {
        this.mResponseHeaders = responseHeaders;
    }

    public Map<String, Object> getPathParams()
    {
        return mPathParams;
    }

    public void setPathParams(Map<String, Object> pathParams)
    {
        this.mPathParams = pathParams;
    }

    public void setRequestBody(Map<String, Object> body)
    {
        this.mRequestBody = body;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String content)
    {
        this.mContent = content;
    }

    public com.meldelix.draw2.net.Error getError()
    {
        return mError;
    }

    public void setError(com.meldelix.draw2.net.Error error)
    {
        this.mError = error;
    }

    public void setNotifContext(Map<String, Object>parameter)
    {
        this.mNotifContext = parameter;
    }

    public Map<String, Object> getNotifContext()
    {
        return mNotifContext;
    }
}
