package com.meldelix.sdk.msc.api.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.meldelix.sdk.msc.util.MSCUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
	
	private static final String LOG_TAG = Profile.class.getSimpleName();
	
	// the zid of the profile information
	private String mZid;
	// the first name of the user
	private String mFirstName;
	// the last name of the user
	private String mLastName;
	// information about the privacy settings for this profile
	private UserPrivacy mPrivacy;
	// the last update time for this profile
	private String mLastUpdate;
	// the photo id used by the user
	private String mImage;
	// the unique image id identifying the profile photo the user uploaded.
	private String mImageId;
	// the location of the user--stored in <latitude,longitude> format
	private String mLocation;
	// the readable name of the user's location
	private String mLocationName;
	// the gender of the user
	private String mGender;
	// the birth date of the user
	private String mBirthday;
	// whether or not to lock and prevent edits to the user's profile photo
	private String mImageLock;
	// whether or not to lock and prevent edits to the user's profile text
	private String mTextLock;
	// user entered username
	private String mUserName;
	// the phone number of the user
	private String mPhone;

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public void setPrivacy(UserPrivacy privacy) {
		this.mPrivacy = privacy;
	}

	public void setLastUpdate(String lastUpdate) {
		this.mLastUpdate = lastUpdate;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public void setImageId(String imageId) {
		this.mImageId = imageId;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public void setGender(String gender) {
		this.mGender = gender;
	}

	public void setZid(String zid) {
		this.mZid = zid;
	}

	public void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}

	public void setImageLock(String imageLock) {
		this.mImageLock = imageLock;
	}

	public void setTextLock(String textLock) {
		this.mTextLock = textLock;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	/**
	 * Every field comes straight from the arguments, with no copying or checks, so nulls pass
	 * through unchanged.
	 */
	public Profile(String zid, String firstName, String lastName, UserPrivacy privacy, String lastUpdate, String image, String imageId, String location, String locationName, String gender, String birthday, String imageLock, String textLock, String userName, String phone) {
		this.mZid = zid;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mPrivacy = privacy;
		this.mLastUpdate = lastUpdate;
		this.mImage = image;
		this.mImageId = imageId;
		this.mLocation = location;
		this.mGender = gender;
		this.mBirthday = birthday;
		this.mImageLock = imageLock;
		this.mTextLock = textLock;
		this.mUserName = userName;
		this.mPhone = phone;
		// The null check only skips an assignment whose result would be the same, since a new
		// object's mLocationName already starts as null.
		if (locationName != null) {
			this.mLocationName = locationName;
		}
	}
	
	/**
	 * Leaves every field null; setters fill the profile in later.
	 */
	public Profile() {
		
	}
	
	public String getZid() {
		return mZid;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}
	
	public String getUserName() {
		return mUserName;
	}

	public String getPhone() {
		return mPhone;
	}
	
	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public UserPrivacy getPrivacy() {
		return mPrivacy;
	}

	public String getLastUpdate() {
		return mLastUpdate;
	}

	public String getImage() {
		return mImage;
	}

	public String getImageId() {
		return mImageId;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getGender() {
		return mGender;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public String getImageLock() {
		return mImageLock;
	}

	public String getTextLock() {
		return mTextLock;
	}

	public String getLocationName() {
		return mLocationName;
	}

	/**
	 * Takes a context and maps the latitude and longitude location fields to a name, storing
	 * the result as the location name.
	 * @param context Android Context used to perform service lookup to get the location
	 */
	public void setLocationName(Context context) {
		// Requires mLocation as "latitude,longitude"; a location without a comma or with
		// non-numeric parts leaves the name unchanged. Example: "37.77,-122.42" gives
		// latitude 37.77 and longitude -122.42.
		if(mLocation != null && MSCUtils.hasGPSDevice(context)) {
	        String[] coords = getLocation().split(","); // <latitude,longitude> format.
	        if (coords.length < 2) {
	        	return;
	        }
	        double latitude;
	        double longitude;
	        try {
	        	latitude = Double.parseDouble(coords[0]);
	        	longitude = Double.parseDouble(coords[1]);
	        } catch (NumberFormatException e) {
	        	return;
	        }

	        Geocoder geocoder = new Geocoder(context);
	        List<Address> addresses;
	        try {
	            // Asks for at most one result, so only the first match is ever used. Only
	            // IOException is caught below; if no address matches (the geocoder returns null or
	            // an empty list), mLocationName keeps its previous value.
	            addresses = geocoder.getFromLocation(latitude, longitude, 1);
	            if(addresses != null && !addresses.isEmpty()) {
	                Address address = addresses.get(0);
	                // For US addresses the name is taken from the second address line with the
	                // postal code cut out. Example: "Springfield, IL 62701" with postal code
	                // "62701" becomes "Springfield, IL " with the trailing space kept. Other
	                // countries store only the country name.
	                if ("United States".equals(address.getCountryName())) {
	                	String postCode = address.getPostalCode();
	                	// A missing second address line leaves the name unchanged; a missing postal
	                	// code leaves the line as it is.
	                	String addressLine = address.getAddressLine(1);
	                	if (addressLine != null) {
	                		this.mLocationName = postCode != null ? addressLine.replace(postCode, "") : addressLine;
	                	}
	                } else {
	                	this.mLocationName = address.getCountryName();
	                }
	            }
	        } catch (IOException e) {
	            Meldelix.log(Log.ERROR, LOG_TAG, "IOException when trying to retrieve location: " + e.toString());
	        }
		}
	}

	/**
	 * Takes a JSONObject passed from the web service and converts it into 
	 * a modeled object.
	 * @param zid String username passed from the web service
	 * @param jsonObject JSONObject passed in
	 * @return converted object
	 */
	static public Profile fromJSONObject(String zid, JSONObject jsonObject) {
		// opt returns null when the privacy key is absent, so UserPrivacy is built from null in
		// that case. A value that is not a JSON object makes this cast throw ClassCastException.
		UserPrivacy privacy = new UserPrivacy((JSONObject) jsonObject.opt(ProfileField.Privacy.getKey()));
		
		// Passing null as the fallback keeps absent keys as null, so toJSONObject with sendAll
		// false omits them again. The location name is never read from JSON; it is only set
		// through setLocationName(Context).
		return new Profile(zid, jsonObject.optString(ProfileField.FirstName.getKey(), null), jsonObject.optString(ProfileField.LastName.getKey(), null), privacy, jsonObject.optString(ProfileField.LastUpdate.getKey(), null), jsonObject.optString(ProfileField.Image.getKey(), null), jsonObject.optString(ProfileField.ImageId.getKey(), null), jsonObject.optString(ProfileField.Location.getKey(), null), null, jsonObject.optString(ProfileField.Gender.getKey(), null), jsonObject.optString(ProfileField.Birthday.getKey(), null), jsonObject.optString(ProfileField.ImageLock.getKey(), null), jsonObject.optString(ProfileField.TextLock.getKey(), null), jsonObject.optString(ProfileField.UserName.getKey(), null), jsonObject.optString(ProfileField.Phone.getKey(), null));
	}
	
	/**
	 * Takes a Profile object and converts it to a JSONObject to send to the web service.
	 * @param profile Profile to convert into JSONObject
	 * @param sendAll boolean if all fields are included (nulls sent as empty strings)
	 * @return JSONObject representation of this data
	 * @throws JSONException when there's an error building the JSON
	 */
	static public JSONObject toJSONObject (Profile profile, boolean sendAll) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		// sendAll writes every listed key, with empty strings for nulls, so the server sees each
		// field explicitly. Otherwise only non-null fields are sent, giving a partial update. Zid,
		// LocationName and Phone are never written in either mode.
		if (sendAll) {
			jsonObject.put(ProfileField.FirstName.getKey(), (profile.getFirstName() != null ? profile.getFirstName() : ""));
			jsonObject.put(ProfileField.LastName.getKey(), (profile.getLastName() != null ? profile.getLastName() : ""));
			// Privacy is written as UserPrivacy.getValue(), not as the object, so the server gets
			// the same form fromJSONObject reads back through the privacy key.
			jsonObject.put(ProfileField.Privacy.getKey(), (profile.getPrivacy() != null ? profile.getPrivacy().getValue() : ""));
			jsonObject.put(ProfileField.LastUpdate.getKey(), (profile.getLastUpdate() != null ? profile.getLastUpdate() : ""));
			jsonObject.put(ProfileField.Image.getKey(), (profile.getImage() != null ? profile.getImage() : ""));
			jsonObject.put(ProfileField.ImageId.getKey(), (profile.getImageId() != null ? profile.getImageId() : ""));
			jsonObject.put(ProfileField.Location.getKey(), (profile.getLocation() != null ? profile.getLocation() : ""));
			jsonObject.put(ProfileField.Gender.getKey(), (profile.getGender() != null ? profile.getGender() : ""));
			jsonObject.put(ProfileField.Birthday.getKey(), (profile.getBirthday() != null ? profile.getBirthday() : ""));
			jsonObject.put(ProfileField.ImageLock.getKey(), (profile.getImageLock() != null ? profile.getImageLock() : ""));
			jsonObject.put(ProfileField.TextLock.getKey(), (profile.getTextLock() != null ? profile.getTextLock() : ""));
			jsonObject.put(ProfileField.UserName.getKey(), (profile.getUserName() != null ? profile.getUserName() : ""));
		} else {
			if (profile.getFirstName() != null)
				jsonObject.put(ProfileField.FirstName.getKey(), profile.getFirstName());
			
			if (profile.getLastName() != null)
				jsonObject.put(ProfileField.LastName.getKey(), profile.getLastName());
			
			if (profile.getPrivacy() != null)
				jsonObject.put(ProfileField.Privacy.getKey(), profile.getPrivacy().getValue());
			
			if (profile.getLastUpdate() != null)
				jsonObject.put(ProfileField.LastUpdate.getKey(), profile.getLastUpdate());
			
			if (profile.getImage() != null)
				jsonObject.put(ProfileField.Image.getKey(), profile.getImage());
			
			if (profile.getImageId() != null)
				jsonObject.put(ProfileField.ImageId.getKey(), profile.getImageId());
			
			if (profile.getLocation() != null)
				jsonObject.put(ProfileField.Location.getKey(), profile.getLocation());
			
			if (profile.getGender() != null)
				jsonObject.put(ProfileField.Gender.getKey(), profile.getGender());
			
			if (profile.getBirthday() != null)
				jsonObject.put(ProfileField.Birthday.getKey(), profile.getBirthday());
			
			if (profile.getImageLock() != null)
				jsonObject.put(ProfileField.ImageLock.getKey(), profile.getImageLock());
			
			if (profile.getTextLock() != null)
				jsonObject.put(ProfileField.TextLock.getKey(), profile.getTextLock());
			
			if (profile.getUserName() != null)
				jsonObject.put(ProfileField.UserName.getKey(), profile.getUserName());
		}
		
		return jsonObject;
	}

    /**
     * Returns a string representation of the user's profile information
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append('{');
        buf.append(ProfileField.Zid.getKey()).append('=').append(this.mZid).append(',');
        buf.append(ProfileField.FirstName.getKey()).append('=').append(this.mFirstName).append(',');
        buf.append(ProfileField.LastName.getKey()).append('=').append(this.mLastName).append(',');
        buf.append(ProfileField.Privacy.getKey()).append('=').append(this.mPrivacy).append(',');
        buf.append(ProfileField.LastUpdate.getKey()).append('=').append(this.mLastUpdate).append(',');
        buf.append(ProfileField.Image.getKey()).append('=').append(this.mImage).append(',');
        buf.append(ProfileField.ImageId.getKey()).append('=').append(this.mImageId).append(',');
        buf.append(ProfileField.Location.getKey()).append('=').append(this.mLocation).append(',');
        buf.append(ProfileField.Gender.getKey()).append('=').append(this.mGender).append(',');
        buf.append(ProfileField.Birthday.getKey()).append('=').append(this.mBirthday).append(',');
        buf.append(ProfileField.ImageLock.getKey()).append('=').append(this.mImageLock).append(',');
        buf.append(ProfileField.TextLock.getKey()).append('=').append(this.mTextLock).append(',');
        buf.append(ProfileField.Phone.getKey()).append('=').append(this.mPhone).append(',');
        buf.append(ProfileField.UserName.getKey()).append('=').append(this.mUserName);
        buf.append('}');
        return buf.toString();
    }

	/**
	 * Each constant's key is the exact JSON field name the web service uses. UserName maps to
	 * lowercase "username", not "userName", so renaming a key changes the wire format.
	 */
	public enum ProfileField {
		Zid("zid"),
		FirstName("firstName"),
		LastName("lastName"),
		Privacy("privacy"),
		LastUpdate("lastUpdate"),
		Image("image"),
		ImageId("imageId"),
		Location("location"),
		LocationName("locationName"),
		Gender("gender"),
		Birthday("birthday"),
		ImageLock("imageLock"),
		TextLock("textLock"),
		UserName("username"),
		Phone("phone");
		
		private String mKey;
		
		ProfileField(String key) {
			this.mKey = key;
		}
		
		public String getKey() {
			return this.mKey;
		}
		
		/**
		 * Linear search over all constants; returns null for an unknown or null key instead of
		 * throwing, so callers must check for null.
		 */
		public static ProfileField getProfileField(String key) {
			ProfileField value = null;
			for (ProfileField field : ProfileField.values()) {
				if (field.getKey().equals(key)) {
					value = field;
					break;
				}
			}
			return value;
		}
	}
}
