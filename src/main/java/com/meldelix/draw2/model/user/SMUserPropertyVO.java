/*
 * Holds one key and value pair of a user's properties. The key is its persistence identity and
 * never changes after propertyWithKey builds it. setValue raises the dirty flag so a changed value
 * is known to need saving.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.model.PersistentVO;

/**
 * One named value of a user's properties (counters, timestamps, flags), keyed by its name.
 * Numbers read back from JSON are Doubles; the properties model reads them as Number.
 */
public class SMUserPropertyVO extends PersistentVO {

    private String key;
    private Object value;

    public static SMUserPropertyVO propertyWithKey(String key, Object value) {
        SMUserPropertyVO property = new SMUserPropertyVO();
        property.key = key;
        property.value = value;
        return property;
    }

    @Override
    protected Object identifier() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Writes the inherited flag directly instead of calling markDirty, so any work an override of
     * markDirty adds is skipped here.
     */
    public void setValue(Object value) {
        this.value = value;
        isDirty = true;
    }
}
