package com.meldelix.sdk.msc.api.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parcelable request. The readString/writeString order in the Parcel constructor and writeToParcel
 * must match field for field.
 */
public class Request implements Parcelable {
    private static final String LOG_TAG = "Request";
    
	private String mMessageId;
	private String mType;
	private String mMessage;	
	private String mTitle;	
	private String mSendKey;
	private String mImage;	
	private String mAggregationType; 
	private String mFbRequestId;
	/**
	 * Both arrays start empty so that addFbRequestId and getData work on a new instance without
	 * null checks.
	 */
	private JSONArray mFbRequestIds = new JSONArray();
	private JSONArray mData = new JSONArray();
	private long mTimestamp; 
	private String mVersion;
	private String mFrom;
    
	/**
	 * Kept private so that instances come only from the public constructors or the Parcel path.
	 */
	private Request() {
	}

	/**
	 * Constructs a new Request.
	 * 
	 * @param requestType  The type of request, stored lowercased
	 * @param title        The request title
	 * @param message      The request message
	 */
	public Request(String requestType, String title, String message) {
		// Throws NullPointerException for a null type. toLowerCase uses the default locale, so the
		// stored value can differ between locales.
		mType = requestType.toString().toLowerCase();
		mTitle = title;
		mMessage = message;
	}


	/*  
	 *  REQUEST PARCELING
	 */
	
	public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {

		@Override
		public Request createFromParcel(Parcel source) {
			return new Request(source);
		}

		@Override
		public Request[] newArray(int size) {
			return new Request[size];
		}

	};

	/**
	 * Reads must follow the exact order of writeToParcel. Moving one field shifts every later
	 * field.
	 */
	private Request(Parcel source) {
		mMessageId = source.readString();
		mType = source.readString();
		mMessage = source.readString();
		mTitle = source.readString();
		mSendKey = source.readString();
		mImage = source.readString();
		mAggregationType = source.readString();
		mFbRequestId = source.readString();
		// The JSON arrays travel as strings. A string that fails to parse is logged, and the field
		// keeps its empty default.
		String fbids = source.readString();
		mTimestamp = source.readLong();
		mVersion = source.readString();
		String data = source.readString();
		mFrom = source.readString();

		// A null string means the array was null when written. The field then keeps its fresh
		// empty array rather than becoming null.
		if (fbids != null) {
			try {
				mFbRequestIds = new JSONArray(fbids);
			} catch (JSONException e) {
				Meldelix.log(Log.WARN, LOG_TAG, "Unable to deserialize Request mFbRequestIds: " + e.getMessage());
			}
		}
		if (data != null) {
			try {
				mData = new JSONArray(data);
			} catch (JSONException e) {
				Meldelix.log(Log.WARN, LOG_TAG, "Unable to deserialize Request mData: " + e.getMessage());
			}
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * A field added here needs a matching read at the same position in the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mMessageId);
		dest.writeString(mType);
		dest.writeString(mMessage);
		dest.writeString(mTitle);
		dest.writeString(mSendKey);
		dest.writeString(mImage);
		dest.writeString(mAggregationType);
		dest.writeString(mFbRequestId);
		// Null arrays are written as null strings so that the reader can keep its empty defaults.
		dest.writeString((mFbRequestIds != null) ? mFbRequestIds.toString() : null);
		dest.writeLong(mTimestamp);
		dest.writeString(mVersion);
		dest.writeString((mData != null) ? mData.toString() : null);
		dest.writeString(mFrom);
	}	
	
	/*
	 *  REQUEST PROPERTY ACCESSORS
	 */

	/**
	 * Constructs a Request with only a message id.
	 * @param messageId the message id
	 */
	protected Request(String messageId) {
		mMessageId = messageId;
	}

	/**
	 * Get who sent the request
	 * @return zid who sent request
	 */
	public String getFrom() {
		return mFrom;
	}
	
	/**
	 * Sets who sent the request
	 * @param from zid of sender
	 */
	public void setFrom(String from) {
		mFrom = from;
	}

	/**
	 * @return the message id
	 */
	public String getMessageId() {
		return mMessageId;
	}

	/**
	 * Adds a FB request id to the list of FB request ids.
	 * @param fbid the FB request id to add
	 */
	public void addFbRequestId(String fbid) {
		// Appends, so calling it twice with the same id stores a duplicate.
		mFbRequestIds.put(fbid);
	}

	/**
	 * 
	 * @return the FB request ids
	 */
	public JSONArray getFbRequestIds() {
		// Returns the internal array itself, so changes by the caller change this Request.
		return mFbRequestIds;
	}

	/**
	 * Sets the data payload of a Request. A null value is ignored.
	 * @param data	JSONArray describing the Request data
	 */
	public void setData(JSONArray data) {
		// The null guard keeps mData non-null for getData and writeToParcel.
		if (data != null) {
			mData = data;
		}
	}

	/**
	 * Returns the data payload of a Request.
	 * 
	 * @return data	JSONArray containing the Request data
	 */
	public JSONArray getData() {
		return mData;
	}
	
	/**
	 * Sets the version string of the Request
	 */
	public void setVersion(String version) {
		mVersion = version;
	}
	
	/**
	 * 
	 * @return the version parameter on the Request, if any
	 */
	public String getVersion() {
		return mVersion;
	}
	
	/**
	 * Sets the timestamp of the Request
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		mTimestamp = timestamp;
	}

	/**
	 * @return the timestamp of the Request
	 */
	public long getTimestamp() {
		return mTimestamp;
	}

	/**
	 * Sets the FB request id
	 * @param fbRequestId
	 */
	public void setFbRequestId(String fbRequestId) {
		mFbRequestId = fbRequestId;
	}
	
	/**
	 * 
	 * @return FB request id
	 */
	public String getFbRequestId() {
		return mFbRequestId;
	}

	/**
	 * Sets the aggregation type of the Request.
	 * 
	 * @param aggregationType
	 */
	public void setAggregationType(String aggregationType) {
		mAggregationType = aggregationType;
	}

	/**
	 * 
	 * @return The aggregation type
	 */
	public String getAggregationType() {
		return mAggregationType;
	}
	
	/**
	 * Sets the image of the Request, as a local path or URL
	 * @param imageURLorPath
	 */
	public void setImage(String imageURLorPath) {
		mImage = imageURLorPath;
	}

	/**
	 * 
	 * @return Image url/path if exists
	 */
	public String getImage() {
		return mImage;
	}

	/**
	 * Sets the send key of the Request.
	 */
	public void setSendKey(String uniqueKey) {
		mSendKey = uniqueKey;
	}

	/**
	 * 
	 * @return The send key for this request if any
	 */
	public String getSendKey() {
		return mSendKey;
	}

	/**
	 * Sets the title of the Request.
	 * @param title
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Sets the type of Request, stored lowercased.
	 * 
	 * @param type
	 */
	public void setType(String type) {
		// Like the constructor, this throws on a null type and lowercases using the default
		// locale.
		mType = type.toString().toLowerCase();
	}

	/**
	 * Returns the type of Request.
	 * @return String that represents the type of request
	 */
	public String getType() {
		return mType;
	}

	/**
	 * Sets the message of the Request.
	 * @param message
	 */
	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * Returns the message associated with the request.
	 * @return  String which is the message
	 */
	public String getMessage() {
		return mMessage;
	}
}
