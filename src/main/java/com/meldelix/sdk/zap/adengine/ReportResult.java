/*
 * Wraps a report response together with the events that were reported. shouldRetry answers true
 * for every instance.
 */
package com.meldelix.sdk.zap.adengine;

import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.util.List;

import org.json.JSONObject;

public class ReportResult extends AdEngineResult
{
    private final List<AdEvent> mEvents;

    // Mocking
    public ReportResult(JSONObject data, List<AdEvent> events){
        // A data-only result with no error code or message.
        this(data, null, null, events);
    }

    public ReportResult(String errorCode, String errorMessage, List<AdEvent> events){
        this(null, errorCode, errorMessage, events);
    }

    public ReportResult(SimpleHttpResponse response, List<AdEvent> events) {
        super(response);

        this.mEvents = events;
    }

    protected ReportResult(Object data, String errorCode, String errorMessage, List<AdEvent> events) {
        super(data, errorCode, errorMessage);
        this.mEvents = events;
    }

    @Override
    public boolean shouldRetry(){
        // True whatever the data or error fields hold.
        return true;
    }

    public List<AdEvent> getEvents(){
        return this.mEvents;
    }
}
