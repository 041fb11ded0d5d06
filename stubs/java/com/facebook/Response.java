// Stand-in for the Facebook SDK 3.x (sign-in service): the answer to a Graph request.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

import org.json.JSONObject;

public class Response {
    private final Request request;
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(Request request, JSONObject body) {
        this.request = request;
        this.graphObject = GraphObject.Factory.create(body);
        this.error = null;
    }

    Response(Request request, FacebookRequestError error) {
        this.request = request;
        this.graphObject = null;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public final GraphObject getGraphObject() {
        return graphObject;
    }

    public final <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
        return graphObject == null ? null : graphObject.cast(graphObjectClass);
    }

    /** The "data" list of a list answer, as the given type; null for other answers. */
    public final <T extends GraphObject> GraphObjectList<T> getGraphObjectListAs(Class<T> graphObjectClass) {
        Object data = graphObject == null ? null : graphObject.getProperty("data");
        return data instanceof GraphObjectList ? ((GraphObjectList<?>) data).castToListOf(graphObjectClass) : null;
    }

    public final Request getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }
}
