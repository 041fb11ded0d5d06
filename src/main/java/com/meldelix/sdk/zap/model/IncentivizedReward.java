/*
 * Pairs a reward type with its value as text; hasWorth decides whether that text parses to a
 * positive number.
 */
package com.meldelix.sdk.zap.model;

import android.text.TextUtils;

/**
 * The reward an incentivized ad grants, for example 5 of the type "coins", as sent in w2eRewards.
 */
public class IncentivizedReward {

    private final String mType;
    private final String mValue;

    public IncentivizedReward(String type, String value) {
        mType = type;
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * True when the value is a number above zero.
     */
    public boolean hasWorth() {
        if (TextUtils.isEmpty(mValue)) {
            return false;
        }
        try {
            // Decimal text counts: "0.5" has worth, "0" and "-3" do not, and "abc" is caught below
            // as false.
            return Double.parseDouble(mValue) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
