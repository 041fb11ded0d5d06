/*
 * Describes one task of a quest: which action and property it counts, the quantity to reach, a
 * starting value and how progress is compared. Fields are filled by Gson through the serialized
 * names or from a key-value map. The status and quest classes read them to build progress reports,
 * property paths and localized text.
 */
package com.meldelix.draw2.model.quest;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SMQuestTaskVO {
    public static final String ACTION_TYPE_KEY = "actionType";

    /**
     * Action types fall into three groups: 0 to 2, 10, and 20 to 22; isActionTypeValid accepts
     * exactly these seven values.
     */
    public static final int ACTION_TYPE_WORD_SPECIFIC = 0;
    public static final int ACTION_TYPE_WORD_CATEGORY = 1;
    public static final int ACTION_TYPE_WORD_TYPE = 2;

    public static final int ACTION_TYPE_PROPERTY = 10;

    public static final int ACTION_TYPE_PURCHASE_SPECIFIC = 20;
    public static final int ACTION_TYPE_PURCHASE_CATEGORY = 21;
    public static final int ACTION_TYPE_PURCHASE_TYPE = 22;

    public static final String PROPERTY_KEY = "property";
    public static final String QUANTITY_KEY = "quantity";
    public static final String VERB_OBJECT_KEY = "verbObject";
    public static final String INITIAL_KEY = "initial";

    /**
     * A relative comparison makes SMQuestStatusVO mark the progress report's target as relative
     * when it builds reports.
     */
    public static final int COMPARISON_TYPE_INCREMENTAL = 0;
    public static final int COMPARISON_TYPE_RELATIVE = 1;
    public static final int COMPARISON_TYPE_TOTAL = 2;
    public static final String COMPARISON_TYPE_KEY = "comparisonType";

    @SerializedName(value = "comparisonType")
    private int mComparisonType;

    @SerializedName(value = "actionType")
    private int mActionType;

    @SerializedName(value = "property")
    private String mProperty;

    @SerializedName(value = "quantity")
    private int mQuantity;

    @SerializedName(value = "verbObject")
    private String mVerbObject;

    @SerializedName(value = "initial")
    private int mInitial;

    /**
     * Overwrites only the fields whose key is present; absent keys keep their values. Values must
     * already be Integer or String, otherwise the cast throws ClassCastException, and a null for
     * an int field throws NullPointerException on unboxing.
     */
    public void setPropertiesFromMap(Map<String, Object> dict) {
        if (dict != null) {
            if (dict.containsKey(COMPARISON_TYPE_KEY)) {
                mComparisonType = (Integer) dict.get(COMPARISON_TYPE_KEY);
            }

            if (dict.containsKey(ACTION_TYPE_KEY)) {
                mActionType = (Integer) dict.get(ACTION_TYPE_KEY);
            }

            if (dict.containsKey(PROPERTY_KEY)) {
                mProperty = (String) dict.get(PROPERTY_KEY);
            }

            if (dict.containsKey(QUANTITY_KEY)) {
                mQuantity = (Integer) dict.get(QUANTITY_KEY);
            }

            if (dict.containsKey(VERB_OBJECT_KEY)) {
                mVerbObject = (String) dict.get(VERB_OBJECT_KEY);
            }

            if (dict.containsKey(INITIAL_KEY)) {
                mInitial = (Integer) dict.get(INITIAL_KEY);
            }
        }
    }

    // Getter(s) --- ///
    public int getActionType() {
        return this.mActionType;
    }

    public int getComparisonType() {
        return this.mComparisonType;
    }

    public String getProperty() {
        return this.mProperty;
    }

    public void setProperty(String newPropertyValue) {
        this.mProperty = newPropertyValue;
    }

    public int getQuantity() {
        return this.mQuantity;
    }

    public String getVerbObject() {
        return this.mVerbObject;
    }

    public int getInitial() {
        return this.mInitial;
    }

    public String getStringForComparisonType() {
        String stringVal = "Unknown";
        // Any value other than the three comparison constants yields Unknown.
        switch (this.mComparisonType) {
            case COMPARISON_TYPE_INCREMENTAL: {
                stringVal = "Incremental";
                break;
            }
            case COMPARISON_TYPE_RELATIVE: {
                stringVal = "Relative";
                break;
            }
            case COMPARISON_TYPE_TOTAL: {
                stringVal = "Total";
                break;
            }
        }
        return stringVal;
    }

    public boolean isActionTypeValid() {
        return this.mActionType == ACTION_TYPE_WORD_SPECIFIC
                || this.mActionType == ACTION_TYPE_WORD_CATEGORY
                || this.mActionType == ACTION_TYPE_WORD_TYPE
                || this.mActionType == ACTION_TYPE_PROPERTY
                || this.mActionType == ACTION_TYPE_PURCHASE_SPECIFIC
                || this.mActionType == ACTION_TYPE_PURCHASE_CATEGORY
                || this.mActionType == ACTION_TYPE_PURCHASE_TYPE;
    }

    public String getLocalizedDescriptionWithStatus(SMQuestStatusVO status) {
        // e.g. action type 10, comparison 1 and quantity 5 give Action 10 of type 1(0 of 5).
        String desc = "Action " + this.mActionType + " of type " + this.mComparisonType
                + "(" + "0" + " of " + this.mQuantity + ")";
        return desc;
    }
}
