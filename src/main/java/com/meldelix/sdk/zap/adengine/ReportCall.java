/*
 * Builds a "report" request that carries a list of AdEvent objects. Each event is serialized with
 * toJSONObject into the "events" array of the parameters. Events can still be added after
 * construction. createResult hands the same list to the ReportResult, so the caller can see which
 * events the response covers.
 */
package com.meldelix.sdk.zap.adengine;

import android.content.Context;

import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCall extends AdEngineMethodCall<ReportResult>
{
    private final static String METHOD = "report";

    interface ReportParameter {
        static final String Events = "events";
    }

    /**
     * getEvents returns this live list, so outside changes alter what gets sent.
     */
    private final List<AdEvent> mEvents;

    public ReportCall(Context applicationContext, int timeout){
        super(applicationContext, METHOD, timeout);
        this.mEvents = new ArrayList<AdEvent>();
    }

    public ReportCall(Context applicationContext, AdEvent event, int timeout){
        super(applicationContext, METHOD, timeout);
        // Capacity of one, because only the single event is added.
        this.mEvents = new ArrayList<AdEvent>(1);
        mEvents.add(event);
    }

    public ReportCall(Context applicationContext, List<AdEvent> events, int timeout){
        super(applicationContext, METHOD, timeout);
        // Copies the caller's list, so later changes to that list don't reach this call.
        this.mEvents = new ArrayList<AdEvent>(events);
    }

    public void addEvent(AdEvent event){
        mEvents.add(event);
    }

    public void addEvents(List<AdEvent> events){
        mEvents.addAll(events);
    }

    public List<AdEvent> getEvents(){
        return this.mEvents;
    }

    @Override
    public JSONObject getParameters() throws JSONException
    {
        JSONObject params = super.getParameters();

        JSONArray eventsJsonArray = new JSONArray();
        // Events are serialized in list order each time parameters are built, so events added
        // later appear on the next build.
        for(int i = 0; i < this.mEvents.size(); i++){
            eventsJsonArray.put(this.mEvents.get(i).toJSONObject());
        }

        params.put(ReportParameter.Events, eventsJsonArray);

        return params;
    }

    @Override
    public ReportResult createResult(SimpleHttpResponse simpleHttpResponse)
    {
        // Passes the live event list, not a copy.
        return new ReportResult(simpleHttpResponse, this.mEvents);
    }
}
