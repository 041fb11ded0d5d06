package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.EqualsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account change kept as a type plus an amount: the sign comes from the type, so
 * getAmountPlusOrMinus() and toString() negate the amount for REDUCE_CURRENCY and REMOVE_GOOD.
 */
public class AccountAdjustmentRecord implements JsonSerializable, JsonSerializingConstants {
    /**
     * Types of account adjustments.
     */
    public static enum Type {
        /**
         * The display strings are for showing to users only; JSON stores name() instead, so
         * renaming a constant changes the serialized form.
         */
        GRANT_GOOD ("Grant Good"),
        REMOVE_GOOD ("Remove Good"),
        GRANT_CURRENCY ("Grant Currency"),
        REDUCE_CURRENCY ("Reduce Currency");
        
        private String mDisplayString;
        
        private Type(String displayString) {
            mDisplayString = displayString;
        }
        
        public String getDisplayableString() {
            return mDisplayString;
        }
    }
    /**
     * The type of account adjustment.
     */
    private Type mType;
    /**
     * The item code.
     */
    private final String mCode;
    /**
     * The amount of currency deposited or the quantity of a good granted.
     */
    private long mAmount;
    /**
     * The duration that the good should last.
     */
    private long mDuration;
    
    /**
     * Duration defaults to 0, the same value fromJsonObject uses when "duration" is absent.
     */
    public AccountAdjustmentRecord(Type type, String code, long amount) {
        mType = type;
        mCode = code;
        mAmount = amount;
        mDuration = 0;
    }
    
    public AccountAdjustmentRecord(Type type, String code, long amount, long duration) {
        mType = type;
        mCode = code;
        mAmount = amount;
        mDuration = duration;
    }
    
    /*
     * JsonSerializable methods
     */
    
    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("class", getClass().getName());
        jsonObject.put("type", mType.name());
        jsonObject.put("code", mCode);
        jsonObject.put("amount", mAmount);
        jsonObject.put("duration", mDuration);
        return jsonObject;
    }
    
    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    /**
     * Method for deserializing a JSONObject into an AccountAdjustmentRecord object.  It is important to note
     * that this method does not establish the object type via the {@code "class"} value but instead the
     * caller of this method must have already done that in order to call this method.
     * @param jsonObject - The AccountAdjustRecord in JSONObject form
     * @return - The deserialized object reference
     * @throws JSONException - If any value is missing or invalid
     */
    public static AccountAdjustmentRecord fromJsonObject(JSONObject jsonObject) throws JSONException {
        // valueOf expects the constant name written by toJsonObject, not the display string; an
        // unknown name throws IllegalArgumentException rather than JSONException.
        Type type = Type.valueOf(jsonObject.getString("type"));
        String code = jsonObject.getString("code");
        long amount = jsonObject.getLong("amount");
        // optLong gives 0 for a missing key, so older records without a duration still parse.
        long duration = jsonObject.optLong("duration");
        return new AccountAdjustmentRecord(type, code, amount, duration); 
    }
    
    /**
     * Method for deserializing a String in JSON format into an AccountAdjustRecord object.  It is important to note
     * that this method does not establish the object type via the {@code "class"} value but instead the
     * caller of this method must have already done that in order to call this method.
     * @param jsonString - The AccountAdjustRecord in JSON String format
     * @return - The deserialized object reference
     * @throws JSONException - If any value is missing or invalid
     */
    public static AccountAdjustmentRecord fromJsonString(String jsonString) throws JSONException {
        return fromJsonObject(new JSONObject(jsonString));
    }

    /*
     * Getter methods
     */
    
    public Type getType() {
        return mType;
    }

    public String getCode() {
        return mCode;
    }

    public long getAmount() {
        return mAmount;
    }
    
    public long getDuration() {
        return mDuration;
    }
    
    /**
     * Signed amount; for example REDUCE_CURRENCY with amount 5 returns -5 and GRANT_GOOD with 3
     * returns 3.
     */
    public long getAmountPlusOrMinus() {
        return (isGrant() ? mAmount : -mAmount);
    }
    
    public boolean isExactMatch(AccountAdjustmentRecord other) {
        return EqualsUtils.areEqual(mType, other.mType) &&
               EqualsUtils.areEqual(mCode, other.mCode) &&
               EqualsUtils.areEqual(mAmount, other.mAmount) &&
               EqualsUtils.areEqual(mDuration, other.mDuration);
    }
    
    /**
     * Builds the opposite adjustment with the same code and amount. Currency inverses use the
     * three-argument constructor, so their duration is 0; good inverses keep the duration.
     */
    public AccountAdjustmentRecord getInverse() {
        AccountAdjustmentRecord inverse = null;
        
        switch (mType) {
            case GRANT_CURRENCY:
                inverse = new AccountAdjustmentRecord(Type.REDUCE_CURRENCY, mCode, mAmount);
                break;
            case GRANT_GOOD:
                inverse = new AccountAdjustmentRecord(Type.REMOVE_GOOD, mCode, mAmount, mDuration);
                break;
            case REDUCE_CURRENCY:
                inverse = new AccountAdjustmentRecord(Type.GRANT_CURRENCY, mCode, mAmount);
                break;
            case REMOVE_GOOD:
                inverse = new AccountAdjustmentRecord(Type.GRANT_GOOD, mCode, mAmount, mDuration);
                break;
        }
        
        return inverse;    
    }
    
    public boolean isGrant() {
        return (mType.equals(Type.GRANT_CURRENCY) || mType.equals(Type.GRANT_GOOD));
    }
    
    public boolean isCurrencyAdjustment() {
        return (mType.equals(Type.GRANT_CURRENCY) || mType.equals(Type.REDUCE_CURRENCY));
    }
    
    public boolean isGoodAdjustment() {
        return (mType.equals(Type.GRANT_GOOD) || mType.equals(Type.REMOVE_GOOD));
    }
    
    /**
     * Combine this account adjustment with another account adjustment.
     * @param otherAdjustment The adjustment to fold into this one.
     */
    public void combineWithAdjustment(AccountAdjustmentRecord otherAdjustment) {
        // Only adjustments of the same kind (currency or good) and the same code are merged;
        // anything else leaves this record unchanged. Duration is never touched. Example:
        // GRANT_CURRENCY 10 plus REDUCE_CURRENCY 15 gives -5, so this becomes REDUCE_CURRENCY 5. A
        // total of exactly 0 becomes a grant of 0.
        if (otherAdjustment.isCurrencyAdjustment() != isCurrencyAdjustment() ||
            otherAdjustment.isGoodAdjustment() != isGoodAdjustment() ||
            !otherAdjustment.getCode().equals(getCode())) {
            // Can't combine different things
            return;
        }
        
        // Get the resulting change
        long totalChange = (getAmountPlusOrMinus() + otherAdjustment.getAmountPlusOrMinus());
        // Change the type if needed
        if (totalChange < 0) {
            // isCurrencyAdjustment() still reads the old type here, which is fine because the kind
            // does not change, only the direction.
            mType = (isCurrencyAdjustment() ? Type.REDUCE_CURRENCY : Type.REMOVE_GOOD);
        } else {
            mType = (isCurrencyAdjustment() ? Type.GRANT_CURRENCY : Type.GRANT_GOOD);
        }
        // Set the new absolute value for change
        mAmount = Math.abs(totalChange);
    }

    @Override
    public String toString() {
        return (isGrant() ? mAmount : -mAmount) + " " + mCode;
    }
    
    /*
     * hashCode() methods
     */
    
    @Override
    public int hashCode() {
        // Duration is left out of the hash; equal records still hash alike because equals also
        // requires equal amount, code and type.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (mAmount ^ (mAmount >>> 32));
        result = prime * result + ((mCode == null) ? 0 : mCode.hashCode());
        result = prime * result + ((mType != null) ? mType.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean areEqual = true;
        if (this == obj) {
            areEqual = true;
        } else if (obj == null) {
            areEqual = false;
        } else if (getClass() != obj.getClass()) {
            areEqual = false;
        } else {
            AccountAdjustmentRecord other = (AccountAdjustmentRecord) obj;
            if (mAmount != other.mAmount) {
                areEqual = false;
            } else if (mDuration != other.mDuration) {
                areEqual = false;
            } else if (mCode == null) {
                if (other.mCode != null) {
                    areEqual = false;
                }
            } else if (!mCode.equals(other.mCode)) {
                areEqual = false;
            }
            // The type is checked after the other fields, so a type mismatch yields false whatever
            // the earlier checks found.
            if (mType != other.mType) {
                areEqual = false;
            }
        }
        return areEqual;
    }
}
