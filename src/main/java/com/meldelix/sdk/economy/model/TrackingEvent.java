package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic TrackingEvent that will all specifics will extend
 */
public abstract class TrackingEvent implements JsonSerializable, JsonSerializingConstants {

    /**
    * The economy analytic events (purchase flow etc), all your events should implement this interface
    */
    public interface EventName {
        String toString();
    }

    /**
     * The current list is not complete.
     * Please add others to this list.
     */
    public enum Classification {
        PURCHASETRACKING;
        // add others here as you make new events

        @Override
        public String toString() {
            // Any constant without a case returns the literal string "null"; new constants need a
            // case added here.
            String classificationString = "null";
            switch(this) {
                case PURCHASETRACKING:
                    classificationString = "purchase_tracking";
                    break;
            }
            return classificationString;
        }
    }

    /**
     * A fresh random UUID each call, used when no identifier is given.
     */
    protected static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    protected String mEventIdentifier;
    protected EventName mEventName;
    protected Classification mClassification;
    protected JSONObject mXData;

    public String getIdentifier() { return mEventIdentifier; }
    public EventName getEventName() { return mEventName; }
    /**
     * Throws NullPointerException if the event was built with a null name; the same holds for the
     * classification string.
     */
    public String getEventNameString() { return mEventName.toString(); }
    public String getClassificationString() { return mClassification.toString(); }
    public Classification getClassification() { return mClassification; }
    public JSONObject getXData() { return mXData; }

    public TrackingEvent(EventName eventName, Classification classification,
                         String eventIdentifier) {
        // A null identifier means a new UUID, so two events built with null never share an
        // identity.
        if (eventIdentifier == null) {
            mEventIdentifier = generateUUID();
        } else {
            mEventIdentifier = eventIdentifier;
        }
        mEventName = eventName;
        mClassification = classification;
    }

    /**
    * Method to get the tracking event in JSON format.
    **/
    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event_id", mEventIdentifier);
        // The name and classification objects are stored as is; org.json writes them through
        // toString when serialized.
        jsonObject.put("event_type", mEventName);
        jsonObject.put("classification", mClassification);
        jsonObject.put("x_data", mXData);
        return jsonObject;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    public abstract JSONObject toJSONObject() throws JSONException;

    /**
    * @param trackingEvent        The event that this event will be merged with.
    * @return                     A bool indicating if this event will be merged with other or not
    **/
    public abstract boolean mergeEvents(TrackingEvent trackingEvent);

    /**
    * Method to check if this event needs to be added to a event queue.
    * @return                     A true or false.
    **/
    public abstract boolean addToEventQueue();


    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof TrackingEvent)) {
            result = false;
        } else {
            TrackingEvent evt = (TrackingEvent)obj;
            // Equality needs the same identifier, name and classification, but hashCode uses only
            // the identifier, which stays consistent with this.
            result = EqualsUtils.areEqual(this.getIdentifier(), evt.getIdentifier()) &&
                    EqualsUtils.areEqual(this.getEventName(), evt.getEventName()) &&
                    this.getClassification() == evt.getClassification();
        }
        return result;
    }

    @Override
    public int hashCode() {
        return HashCodeUtils.hash(23, this.getIdentifier());
    }
}
