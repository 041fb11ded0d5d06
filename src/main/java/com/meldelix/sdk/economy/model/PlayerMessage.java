/*
 * Represents one in-game message for a player: its code, date, type, title, text, optional sender
 * ids, lists of currency and good adjustments, an acknowledged flag and an economy digest.
 * Messages are built through the constructor or with fromJsonObject, which reads the same keys
 * that toJsonObject writes, so toJsonString and fromJsonString round-trip. After construction,
 * only the acknowledged flag can change, through setAcknowledged. Identity is the code, which
 * equals compares ignoring case and hashCode hashes.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.Economy.Snid;
import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.model.json.JsonSerializingHelper;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message object
 * This class is to be used to create and adjust all in-game messages
 */
public class PlayerMessage implements JsonSerializable, JsonSerializingConstants {
	private String					mCode;
	private Date                	mDate;
	private PlayerMessage$PlayerMessageType 	mType;
	private String					mTitle;
	private String					mMessage;
	private Economy.Snid 			mSenderSnid; //null when there is no sender snid
	private String                  mSenderZid;
	private List<AccountAdjustmentRecord> mCurrencyAdjustments;
	private List<AccountAdjustmentRecord> mGoodAdjustments; 
		
	/* Whether the message has been acknowledged. */
	private boolean 				mAcknowledged; 
    private String mEconomyDigest;
	
	public  PlayerMessage(String code, PlayerMessage$PlayerMessageType type, Date date, String title,
                          String message, Economy.Snid senderSnid, String senderZid,
                          List<AccountAdjustmentRecord> currencyAdjustments,
                          List<AccountAdjustmentRecord> goodAdjustments,
                          boolean acknowledged,
                          String economyDigest) {
		mCode = code;
		mType = type;
		mDate = date;
		mTitle = title;
		mMessage = message;
		mSenderSnid = senderSnid;
		mSenderZid = senderZid;
		mCurrencyAdjustments = currencyAdjustments;
		mGoodAdjustments = goodAdjustments;
		mAcknowledged = acknowledged;
        mEconomyDigest = economyDigest;
	}

	/**
	 * Getters 
	 */
	public String getCode() {
		return mCode;
	}
	
	public Date getDate() {
		return mDate;
	}
	
	public PlayerMessage$PlayerMessageType getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getMessage() {
		return mMessage;
	}

	public boolean isAcknowledged() {
		return mAcknowledged;
	}
	
	public Economy.Snid getSenderSnid() {
		return mSenderSnid;
	}
	
	public String getSenderZid() {
		return mSenderZid;
	}	
	
	public List<AccountAdjustmentRecord> getCurrencyAdjustments() {
		return mCurrencyAdjustments;
	}

	public List<AccountAdjustmentRecord> getGoodAdjustments() {
		return mGoodAdjustments;
	}

    public String getEconomyDigest() {
        return mEconomyDigest;
    }

    /**
     * Builds a fresh list with the good adjustments first, then the currency adjustments, skipping
     * either list when it is null. Changing the returned list leaves this message's lists
     * untouched, though the records themselves are shared.
     */
    public List<AccountAdjustmentRecord> getAllAdjustments() {
        List<AccountAdjustmentRecord> ret = new ArrayList<AccountAdjustmentRecord>();
        if (mGoodAdjustments != null) {
            ret.addAll(mGoodAdjustments);
        }
        if (mCurrencyAdjustments != null) {
            ret.addAll(mCurrencyAdjustments);
        }
        return ret;
    }

	/**
	 * Setters 
	 */
	public void setAcknowledged(boolean acknowledged) {
		mAcknowledged = acknowledged;
	}
	
	
	@Override
	public String toJsonString() throws JSONException {
		return toJsonObject().toString();
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject retval = new JSONObject();
		retval.put("class",       getClass().getName());		
		retval.put("code",        mCode);
		retval.put("title",       mTitle);
		// The date is stored as the string that DateUtils.dateToISO8601 produces and is parsed
		// back with dateFromISO8601.
		retval.put("date",        DateUtils.dateToISO8601(mDate));
		retval.put("message",     mMessage);
		// The type is stored one-based: PLAYER_TRANSFER has ordinal 1 and is written as 2.
		// Reordering or inserting enum constants changes these numbers, so existing JSON would
		// decode to another type. A null type throws NullPointerException here.
		retval.put("type",     (mType.ordinal() + 1));
		// When the snid is null the key is left out, because org.json drops null values;
		// fromJsonObject then treats it as absent.
		retval.put("senderSnid", mSenderSnid); //this might be NULL
		retval.put("senderZid",  mSenderZid);
		retval.put("currencyAdjustments", JsonSerializingHelper.adjustmentsToJsonArray(mCurrencyAdjustments));
		retval.put("goodAdjustments", JsonSerializingHelper.adjustmentsToJsonArray(mGoodAdjustments));
		retval.put("acknowledged", mAcknowledged);
        retval.put("economyDigest", mEconomyDigest);
		return retval;
	}
	
	public static PlayerMessage fromJsonString(String jsonString) throws JSONException {
		return PlayerMessage.fromJsonObject(new JSONObject(jsonString));
	}
	
	public static PlayerMessage fromJsonObject(JSONObject obj) throws JSONException {
		String code = obj.getString("code");
		//the type is stored one-based
		PlayerMessage$PlayerMessageType type = PlayerMessage$PlayerMessageType.values()[obj.getInt("type") - 1];
		String title = obj.getString("title");
		String message = obj.getString("message");

		Date date = DateUtils.dateFromISO8601(obj.getString("date"));		
		// A missing or zero senderSnid gives null. Otherwise the integer becomes a decimal string
		// for Economy.createSnid, so 3 is passed as "3".
		Economy.Snid senderSnid = obj.optInt("senderSnid", 0) == 0 ? null : Economy.createSnid(""+obj.optInt("senderSnid", 0));
		// optString returns an empty string when the key is missing, so a null sender zid comes
		// back as "" after a round trip.
		String senderZid = obj.optString("senderZid");
		// Both adjustment arrays and the acknowledged flag are required; a missing key throws
		// JSONException.
		List<AccountAdjustmentRecord> currencyAdjustments = JsonSerializingHelper.adjustmentsFromJsonArray(obj.getJSONArray("currencyAdjustments"));
		List<AccountAdjustmentRecord> goodAdjustments = JsonSerializingHelper.adjustmentsFromJsonArray(obj.getJSONArray("goodAdjustments"));
		boolean acknowledged = obj.getBoolean("acknowledged");		
        // Defaults to null rather than an empty string when the key is missing, so a null digest
        // survives a round trip.
        final String economyDigest = obj.optString("economyDigest", null);
		PlayerMessage ret = new PlayerMessage(code,	type, date, title, message, senderSnid, senderZid, currencyAdjustments,
                goodAdjustments, acknowledged, economyDigest);
		return ret;
	}
	
	@Override
	public boolean equals(Object obj) {				
        if (obj != null && 
        	obj instanceof PlayerMessage) {	        
        	PlayerMessage i1 = (PlayerMessage)obj;
        	
        	if (this == i1) {
        		return true;
        	}
        	
        	// Codes are compared ignoring case, and every other field is ignored; a null code on
        	// the other message throws NullPointerException.
        	return i1.getCode().equalsIgnoreCase(this.getCode());
        }        	
        return false;
	}
	
	@Override
	public int hashCode() {
		
		    return HashCodeUtils.hash(23, getCode());	
	}
	
	@Override
	public String toString() {
	    	
	    	return "Title:" + mTitle + 
	    		   "Code:" + mCode +
	    		   "Message:" + mMessage;	    			
	}
}
