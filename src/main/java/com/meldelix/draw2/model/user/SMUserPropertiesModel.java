/*
 * Keeps one user's named property values, loaded from the local store at construction and looked
 * up by key. Getters convert the stored Object on demand and fall back to a default when it is
 * missing or of the wrong type. Setters and the increment, maximize and minimize operations all go
 * through store, which creates or updates the item, persists it and posts a change event. The
 * model also takes property events and blob compare-and-store events from the event bus.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.MoveSubmittedStatEvent;
import com.meldelix.draw2.UserPropertyChangedEvent;
import com.meldelix.draw2.UserPropertyEvent;
import com.meldelix.draw2.UserPropertySetEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventBlobCompareAndStore;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelReadResponse;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelWithUserId;
import com.meldelix.draw2.model.SMNumericPropertyProvider;
import com.meldelix.draw2.net.AppCredentials;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Per-user named values (counters, timestamps, streaks) kept in the local store and synced to the
 * blob service. Every change is persisted and posted as a UserPropertyChangedEvent.
 */
public class SMUserPropertiesModel extends SMBlobBackedCollectionModelWithUserId<SMUserPropertyVO> implements SMNumericPropertyProvider {

    private static final String BASE_TABLE_NAME = "userproperties";

    public SMUserPropertiesModel(String userId) {
        super(userId, BASE_TABLE_NAME);
        // itemType is assigned before readLocal runs, so any use of it during the local read sees
        // SMUserPropertyVO.
        itemType = SMUserPropertyVO.class;
        readLocal();
    }

    public Object getValue(String key) {
        SMUserPropertyVO property = itemByKey(key);
        return property != null ? property.getValue() : null;
    }

    public int getInteger(String key, int defaultValue) {
        Object value = getValue(key);
        // Non-numeric values, such as a stored string "5", give the default rather than being
        // parsed; a stored 7.9 gives 7 by truncation.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    @Override
    public int getIntForKey(String key, int fallback) {
        return getInteger(key, fallback);
    }

    @Override
    public Number getNumberForKey(String key, Number fallback) {
        Object value = getValue(key);
        return value instanceof Number ? (Number) value : fallback;
    }

    public long getLong(String key, long defaultValue) {
        Object value = getValue(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        Object value = getValue(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = getValue(key);
        // Any non-null value converts through toString, so a stored double 3.0 returns "3.0".
        return value != null ? value.toString() : defaultValue;
    }

    public void setInteger(int value, String key) {
        setProperty(SMUserPropertyVO.propertyWithKey(key, value));
    }

    public void setDouble(double value, String key) {
        setProperty(SMUserPropertyVO.propertyWithKey(key, value));
    }

    public void setString(String value, String key) {
        setProperty(SMUserPropertyVO.propertyWithKey(key, value));
    }

    /** Stores the value of the property in place of the current one. */
    public void setProperty(SMUserPropertyVO property) {
        // Replaces the value whatever its type, unlike the increment, maximize and minimize
        // methods, which act only on numbers.
        store(property.getKey(), property.getValue());
    }

    /** Adds the numeric value of the property to the current one (0 when there is none). */
    public void incrementProperty(SMUserPropertyVO property) {
        // A non-numeric amount is ignored: nothing is stored and no event is posted.
        if (property.getValue() instanceof Number) {
            store(property.getKey(), add(getValue(property.getKey()), (Number) property.getValue()));
        }
    }

    /** Keeps the larger of the current value and the property's. */
    public void maximizeProperty(SMUserPropertyVO property) {
        Object current = getValue(property.getKey());
        // A missing or non-numeric current value is replaced outright. Numbers are compared as
        // doubles: current 4 and new 4.5 stores 4.5, while an equal value stores nothing.
        if (property.getValue() instanceof Number && (!(current instanceof Number)
                || ((Number) property.getValue()).doubleValue() > ((Number) current).doubleValue())) {
            store(property.getKey(), property.getValue());
        }
    }

    /** Keeps the smaller of the current value and the property's. */
    public void minimizeProperty(SMUserPropertyVO property) {
        Object current = getValue(property.getKey());
        // Follows the same rules as maximizeProperty with the comparison reversed; equal values
        // post no event.
        if (property.getValue() instanceof Number && (!(current instanceof Number)
                || ((Number) property.getValue()).doubleValue() < ((Number) current).doubleValue())) {
            store(property.getKey(), property.getValue());
        }
    }

    /**
     * Sums stay whole when both values are whole: 3 + 2 gives the long 5, and 3 + 0.5 gives the
     * double 3.5. With no current number the amount is returned as is.
     */
    private static Number add(Object current, Number amount) {
        if (!(current instanceof Number)) {
            return amount;
        }
        Number base = (Number) current;
        if (isIntegral(base) && isIntegral(amount)) {
            return base.longValue() + amount.longValue();
        }
        return base.doubleValue() + amount.doubleValue();
    }

    private static boolean isIntegral(Number number) {
        // Whole-valued doubles count as integral, so 2.0 + 3 gives the long 5.
        return number.doubleValue() == Math.rint(number.doubleValue());
    }

    /**
     * Central write path: every change is persisted and announced, even when the new value equals
     * the old one.
     */
    private void store(String key, Object value) {
        SMUserPropertyVO property = itemByKey(key);
        if (property == null) {
            property = SMUserPropertyVO.propertyWithKey(key, value);
            addItem(property);
        } else {
            property.setValue(value);
        }
        persistItem(property);
        SomethingApplication.getEventBus().post(new UserPropertyChangedEvent(this, property));
    }

    /**
     * Property updates posted by the other models: a set or statistic event replaces the value,
     * any other property event adds to it. Events for another user are left to that user's model.
     */
    @Subscribe
    public void onUserPropertyEvent(UserPropertyEvent event) {
        // Events without a user id apply to the signed-in user from the shared credentials.
        String userId = event.userId != null ? event.userId : AppCredentials.SHARED_INSTANCE.getUserId();
        if (event.property == null || !mUserId.equals(userId)) {
            return;
        }
        // Both branches reach store, so each accepted event persists and posts one change event,
        // except a non-numeric increment.
        if (event instanceof UserPropertySetEvent || event instanceof MoveSubmittedStatEvent) {
            setProperty(event.property);
        } else {
            incrementProperty(event.property);
        }
    }

    @Subscribe
    public void onBlobCompareAndStoreEvent(SMServiceEventBlobCompareAndStore event) {
        onBlobSyncEvent(event);
    }

    @Override
    protected Class<? extends SMBlobBackedCollectionModelReadResponse> getBlobServiceReadResponseType() {
        // Blob reads are decoded as SMUserPropertiesReadResponse, whose data list supplies the
        // items.
        return SMUserPropertiesReadResponse.class;
    }

    /** The blob read answer: the stored properties under "data". */
    public static class SMUserPropertiesReadResponse extends SMBlobBackedCollectionModelReadResponse {

        public List<SMUserPropertyVO> data;

        @Override
        public List<? extends PersistentVO> getItems() {
            return data;
        }
    }
}
