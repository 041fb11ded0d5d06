/*
 * Wraps three JSON-RPC profile methods (get, set and flag) behind one process-wide instance
 * obtained from getSharedInstance. Each public request method builds a JSONObject of parameters
 * and passes it to executeDapiCall. That method looks up the user session for the chosen network
 * and queues a DAPIRequest through ConnectionManager, so results arrive later through a response
 * handler rather than as return values. GetProfilesResponseHandler turns the reply, an object
 * keyed by zid, into Profile instances collected in a GetProfileResponse, while
 * UpdateProfilesResponseHandler reduces set and flag replies to a Boolean. Profile is a mutable
 * holder that converts to and from the same field keys, and can derive a readable location name by
 * reverse geocoding its coordinate string.
 */
package com.meldelix.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profiles {
    /**
     * Log tag shared by the outer class and the nested handlers, which log under the same name.
     */
    static final String TAG = Profiles.class.getSimpleName();

    // UserProfile constants
    private static final String GET_PROFILES = "profile.get";
    /**
     * JSON-RPC method names handed to executeDapiCall, one for each of get, flag and set.
     */
    private static final String FLAG_PROFILES = "profile.flag";
    private static final String SET_PROFILES = "profile.set";

    /**
     * Parameter keys: zid names the single target of set and flag, zids the batch read by get,
     * data carries the flag list, and fields holds a name list for get but a name-to-value object
     * for set.
     */
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_ZIDS = "zids";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_FIELDS = "fields";
    /**
     * Field names sent by getAllFields. It omits the zid and locationName keys of ProfileField and
     * includes locale, which fromJSONObject does not read into a Profile.
     */
    private static final String[] ALL_FIELDS = new String[] { "firstName",
            "lastName", "privacy", "lastUpdate", "image", "imageId",
            "location", "gender", "birthday", "imageLock", "textLock",
            "locale", "username", "phone" };

    /**
     * Simple class to hold profile data
     */
    public static class Profile {
        /**
         * Binds each enum constant to the exact JSON key used on the wire, so fromJSONObject,
         * toJSONObject and toString all read their keys from here instead of repeating string
         * literals.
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
            Phone("phone")
            ;

            /**
             * Wire key for this constant, fixed at construction and exposed through getKey.
             */
            private String mKey;

            private ProfileField(String key) {
                mKey = key;
            }

            public String getKey() {
                return mKey;
            }

            /**
             * Reverse lookup by linear scan of values(), with a case-sensitive match: "username"
             * yields UserName, while "userName", an unknown key or null yields null, because
             * equals(null) is false for every constant.
             */
            public static ProfileField getProfileField(String key) {
                ProfileField field = null;
                for (ProfileField p : values()) {
                    if (p.getKey().equals(key)) {
                        field = p;
                        break;
                    }
                }
                return field;
            }
        }

        /**
         * Final and without a setter, so a profile's identity is fixed when it is built; the
         * setters change only the descriptive fields.
         */
        private final String mZid;
        private String mFirstName;
        private String mLastName;
        private UserPrivacy mPrivacy;
        private String mLastUpdate;
        private String mImage;
        private String mImageId;
        private String mLocation;
        private String mGender;
        private String mBirthday;
        private String mImageLock;
        private String mTextLock;
        private String mUserName;
        private String mPhone;
        /**
         * Not part of the server data: it is filled only from the constructor argument or by
         * setLocationName, and fromJSONObject passes null for it.
         */
        private String mLocationName;

        /**
         * Argument order matters because every argument except privacy is a String: locationName
         * is the ninth argument, between location and gender, and a swap would still compile.
         */
        public Profile(String zid, String firstName, String lastName,
                UserPrivacy privacy, String lastUpdate, String image,
                String imageId, String location, String locationName, String gender,
                String birthday, String imageLock, String textLock, String userName, String phone) {
            super();
            mZid = zid;
            mFirstName = firstName;
            mLastName = lastName;
            mPrivacy = privacy;
            mLastUpdate = lastUpdate;
            mImage = image;
            mImageId = imageId;
            mLocation = location;
            mGender = gender;
            mBirthday = birthday;
            mImageLock = imageLock;
            mTextLock = textLock;
            mUserName = userName;
            mPhone = phone;
            // A null locationName skips the assignment, which leaves the field at its default
            // null, so both paths end in the same state.
            if(locationName != null)
                mLocationName = locationName;
        }

        public String getZid() {
            return mZid;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public void setFirstName(String firstName) {
            mFirstName = firstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public void setLastName(String lastName) {
            mLastName = lastName;
        }

        public void setUserName(String userName) {
            mUserName = userName;
        }

        public void setPhone(String phone) {
            mPhone = phone;
        }

        public UserPrivacy getPrivacy() {
            return mPrivacy;
        }

        public void setPrivacy(UserPrivacy privacy) {
            mPrivacy = privacy;
        }

        public String getLastUpdate() {
            return mLastUpdate;
        }

        public void setLastUpdate(String lastUpdate) {
            mLastUpdate = lastUpdate;
        }

        public String getImage() {
            return mImage;
        }

        public void setImage(String image) {
            mImage = image;
        }

        public String getImageId() {
            return mImageId;
        }

        public void setImageId(String imageId) {
            mImageId = imageId;
        }

        public String getLocation() {
            return mLocation;
        }

        public void setLocation(String location) {
            mLocation = location;
        }

        public String getGender() {
            return mGender;
        }

        public void setGender(String gender) {
            mGender = gender;
        }

        public String getBirthday() {
            return mBirthday;
        }

        public void setBirthday(String birthday) {
            mBirthday = birthday;
        }

        public String getImageLock() {
            return mImageLock;
        }

        public void setImageLock(String imageLock) {
            mImageLock = imageLock;
        }

        public String getTextLock() {
            return mTextLock;
        }

        public void setTextLock(String textLock) {
            mTextLock = textLock;
        }

        public String getUserName() {
            return mUserName;
        }

        public String getPhone() {
            return mPhone;
        }

        /**
         * If the location name is available, it will return it, otherwise
         * String that will return is null
         */
        public String getLocationName() {
            return mLocationName;
        }

        /**
         * If location is available, process it and it convert to location name
         * Only sets up value if location is available
         */
        public void setLocationName(Context context) {
            // Get the location name
            if(mLocation != null) {
                // The location is expected as "lat,lng", for example "37.77,-122.42" gives lat
                // 37.77 and lng -122.42. Parts after the second comma are ignored, and fewer than
                // two parts return without touching mLocationName.
                String[] coords = getLocation().split(",");
                if (coords.length < 2) {
                    return;
                }
                String firstCoord = coords[0];
                String secondCoord = coords[1];
                double lat;
                double lng;
                try {
                    // parseDouble trims surrounding whitespace, so "37.77, -122.42" also parses.
                    // Any non-numeric part returns silently and leaves the previous location name
                    // in place.
                    lat = Double.parseDouble(firstCoord);
                    lng = Double.parseDouble(secondCoord);
                } catch (NumberFormatException e) {
                    return;
                }

                // A new Geocoder is built on each call from the supplied context, and the lookup
                // asks for at most one address.
                Geocoder gcd = new Geocoder(context);
                try {
                    List<Address> addresses;
                    // The lookup runs synchronously on the calling thread. An IOException is only
                    // printed, and mLocationName keeps its previous value.
                    addresses = gcd.getFromLocation(lat, lng, 1);
                    if (!addresses.isEmpty()) {
                        Address addr = addresses.get(0);
                        String countryName = addr.getCountryName();
                        if("United States".equals(countryName)) {
                            String postalCode = addr.getPostalCode();
                            String addressLine = addr.getAddressLine(1);
                            if (addressLine != null) {
                                mLocationName = postalCode != null ? addressLine.replace(postalCode,"") : addressLine;
                            }
                        } else if (countryName != null) {
                            mLocationName = countryName;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Create object from dapi json data, keyed by the ProfileField keys
         */
        public static Profile fromJSONObject(String zid, JSONObject dapiData) {

            // opt returns null when the privacy key is absent, and UserPrivacy is built even then.
            // A privacy value that is present but not a JSON object makes the cast throw
            // ClassCastException out of this method.
            UserPrivacy privacy = new UserPrivacy((JSONObject) dapiData.opt(ProfileField.Privacy.getKey()));

            // The null fallback makes every absent key a null field rather than an empty string,
            // and non-string values such as numbers come back as their string form. locationName
            // is always null here, so callers who want it must call setLocationName afterwards.
            Profile p = new Profile(zid,
                    dapiData.optString(ProfileField.FirstName.getKey(), null),
                    dapiData.optString(ProfileField.LastName.getKey(), null),
                    privacy,
                    dapiData.optString(ProfileField.LastUpdate.getKey(), null),
                    dapiData.optString(ProfileField.Image.getKey(), null),
                    dapiData.optString(ProfileField.ImageId.getKey(), null),
                    dapiData.optString(ProfileField.Location.getKey(), null),
                    null,
                    dapiData.optString(ProfileField.Gender.getKey(), null),
                    dapiData.optString(ProfileField.Birthday.getKey(), null),
                    dapiData.optString(ProfileField.ImageLock.getKey(), null),
                    dapiData.optString(ProfileField.TextLock.getKey(), null),
                    dapiData.optString(ProfileField.UserName.getKey(), null),
                    dapiData.optString(ProfileField.Phone.getKey(), null)
                    );

            return p;
        }

        /**
         * Method will convert the profile to json data using the ProfileField keys
         *
         * @param profile profile to convert
         * @param updateWithEmpty - flag indicates that empty data will be added/ignored
         * @return json object with the profile fields
         * @throws JSONException
         */
        public static JSONObject toJSONObject(Profile profile, boolean updateWithEmpty) throws JSONException {
            // Both branches write only the keys listed below: zid travels separately as the zid
            // parameter in set, and neither phone nor locationName is written.
            JSONObject result = new JSONObject();
            // With updateWithEmpty every listed key is written, and a null field becomes "", so
            // the request also carries blanks for unset fields. Privacy is written as getValue(),
            // not as the UserPrivacy object.
            if(updateWithEmpty) {
                result.put(ProfileField.FirstName.getKey(), profile.getFirstName() != null ? profile.getFirstName() : "");
                result.put(ProfileField.LastName.getKey(), profile.getLastName() != null ? profile.getLastName() : "");
                result.put(ProfileField.Privacy.getKey(), profile.getPrivacy() != null ? profile.getPrivacy().getValue() : "");
                result.put(ProfileField.LastUpdate.getKey(), profile.getLastUpdate() != null ? profile.getLastUpdate() : "");
                result.put(ProfileField.Image.getKey(), profile.getImage() != null ? profile.getImage() : "");
                result.put(ProfileField.ImageId.getKey(), profile.getImageId() != null ? profile.getImageId() : "");
                result.put(ProfileField.Location.getKey(), profile.getLocation() != null ? profile.getLocation() : "");
                result.put(ProfileField.Gender.getKey(), profile.getGender() != null ? profile.getGender() : "");
                result.put(ProfileField.Birthday.getKey(), profile.getBirthday() != null ? profile.getBirthday() : "");
                result.put(ProfileField.ImageLock.getKey(), profile.getImageLock() != null ? profile.getImageLock() : "");
                result.put(ProfileField.TextLock.getKey(), profile.getTextLock() != null ? profile.getTextLock() : "");
                result.put(ProfileField.UserName.getKey(), profile.getUserName() != null ? profile.getUserName() : "");
            } else {
                // Without the flag only non-null fields are written; for example a profile with
                // just firstName "Ann" yields {"firstName":"Ann"}.
                if (profile.getFirstName() != null)
                    result.put(ProfileField.FirstName.getKey(), profile.getFirstName());
                if (profile.getLastName() != null)
                    result.put(ProfileField.LastName.getKey(), profile.getLastName());
                if (profile.getPrivacy() != null)
                    result.put(ProfileField.Privacy.getKey(), profile.getPrivacy().getValue());
                if (profile.getLastUpdate() != null)
                    result.put(ProfileField.LastUpdate.getKey(), profile.getLastUpdate());
                if (profile.getImage() != null)
                    result.put(ProfileField.Image.getKey(), profile.getImage());
                if (profile.getImageId() != null)
                    result.put(ProfileField.ImageId.getKey(), profile.getImageId());
                if (profile.getLocation() != null)
                    result.put(ProfileField.Location.getKey(), profile.getLocation());
                if (profile.getGender() != null)
                    result.put(ProfileField.Gender.getKey(), profile.getGender());
                if (profile.getBirthday() != null)
                    result.put(ProfileField.Birthday.getKey(), profile.getBirthday());
                if (profile.getImageLock() != null)
                    result.put(ProfileField.ImageLock.getKey(), profile.getImageLock());
                if (profile.getTextLock() != null)
                    result.put(ProfileField.TextLock.getKey(), profile.getTextLock());
                if (profile.getUserName() != null)
                    result.put(ProfileField.UserName.getKey(), profile.getUserName());
            }
            return result;
        }

        @Override
        public String toString() {
            // Builds a "{key=value,...}" dump in ProfileField key order, writing phone before
            // username and leaving out locationName. Null fields print as "null", and privacy
            // prints through its own toString.
            StringBuffer sb = new StringBuffer();
            sb.append('{');
            sb.append(ProfileField.Zid.getKey()).append('=').append(mZid).append(',');
            sb.append(ProfileField.FirstName.getKey()).append('=').append(mFirstName).append(',');
            sb.append(ProfileField.LastName.getKey()).append('=').append(mLastName).append(',');
            sb.append(ProfileField.Privacy.getKey()).append('=').append(mPrivacy).append(',');
            sb.append(ProfileField.LastUpdate.getKey()).append('=').append(mLastUpdate).append(',');
            sb.append(ProfileField.Image.getKey()).append('=').append(mImage).append(',');
            sb.append(ProfileField.ImageId.getKey()).append('=').append(mImageId).append(',');
            sb.append(ProfileField.Location.getKey()).append('=').append(mLocation).append(',');
            sb.append(ProfileField.Gender.getKey()).append('=').append(mGender).append(',');
            sb.append(ProfileField.Birthday.getKey()).append('=').append(mBirthday).append(',');
            sb.append(ProfileField.ImageLock.getKey()).append('=').append(mImageLock).append(',');
            sb.append(ProfileField.TextLock.getKey()).append('=').append(mTextLock).append(',');
            sb.append(ProfileField.Phone.getKey()).append('=').append(mPhone).append(',');
            sb.append(ProfileField.UserName.getKey()).append('=').append(mUserName);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Container object to hold the return value of the get request.
     *
     * Essentially a map of zid to Profile object
     */
    public static class GetProfileResponse {
        final Profiles profiles;
        /**
         * Public map from zid to parsed profile; as a HashMap it keeps no request order, and
         * adding a zid that is already present replaces the earlier profile.
         */
        public Map<String, Profile> mProfile;

        public GetProfileResponse(Profiles profiles) {
            this.profiles = profiles;
            mProfile = new HashMap<String, Profiles.Profile>();
        }

        public void add(String zid, Profile profile) {
            mProfile.put(zid, profile);
        }

        public Profile get(String zid) {
            return mProfile.get(zid);
        }

        /**
         * Returns the live key view of the map, so removing a key through it also removes that
         * profile.
         */
        public Set<String> getKeys() {
            return mProfile.keySet();
        }

        public String toString() {
            return mProfile.toString();
        }
    }


    /**
     * Handler for process server response
     *
     */
    static class GetProfilesResponseHandler implements ResponseListener<DAPIResponse> {
        /**
         * Handles replies to get. mErrorCode is the code the caller chose for reporting empty,
         * failed or unreachable responses to the listener.
         */
        final Profiles profiles;
        private final SocialUtil.SocialResponseListener<GetProfileResponse> mListener;
        private final int mErrorCode;

        public GetProfilesResponseHandler(Profiles profiles, SocialResponseListener<GetProfileResponse> listener, int errorCode) {
            this.profiles = profiles;
            mErrorCode = errorCode;
            mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, DAPIResponse data) {
            // The success path needs a non-null response with isSuccess true; anything else goes
            // to the failure branch, where a null response gives the message "Profiles request
            // failed: null".
            if ((data != null) && (data.isSuccess())) {
                Log.d(TAG, "onsuccess, responseCode: " + statusCode);
                Log.d(TAG, "onsuccess, content: " + data);
                // success
                if (TextUtils.isEmpty(data.getData())) {
                    Log.e(TAG, "Empty response");
                    mListener.onError(mErrorCode, "Get Profile request failed");
                    return ;
                }

                JSONObject result = null;
                try {
                    // A parse failure is reported with the fixed code 418 instead of mErrorCode,
                    // and the exception text is appended to the message without a separator.
                    result = new JSONObject(data.getData());
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse JSON data", e);
                    mListener.onError(418, "Failed to parse JSON data" + e.getMessage());
                    return ;
                }

                GetProfileResponse res = new GetProfileResponse(profiles);
                // Parse the profile stored under each zid
                for (Iterator<String> i = result.keys(); i.hasNext();) {
                    String zid = i.next();
                    try {
                        JSONObject obj = result.getJSONObject(zid);
                        res.add(zid, Profile.fromJSONObject(zid, obj));
                    } catch (JSONException e) {
                        Log.e(TAG, "Unable to parse out profile from JSON: " + zid, e);
                    }
                }
                // Exceptions thrown by the listener are caught and logged so they do not propagate
                // back out of onSuccess.
                try {
                    mListener.onRequestComplete(res);
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying listener of the response", e);
                }

            } else {
                // failure
                String msg = data != null ? data.getMsg() : null;
                Log.e(TAG, "DAPI Profiles call request failed: " + msg);
                mListener.onError(mErrorCode, "Profiles request failed: " + msg);
            }
        }

        /**
         * statusCode and data are ignored here; the listener gets the transport message together
         * with the caller's mErrorCode.
         */
        @Override
        public void onError(int statusCode, String message, DAPIResponse data) {
            Log.e(TAG,  "Error Connecting to DAPI in Social Graph");
            try {
                mListener.onError(mErrorCode, message);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of Profiles response", e);
            }
        }
    }

    /**
     * Shared by set and flag: a successful reply is reduced to a Boolean before it is handed to
     * the listener.
     */
    static class UpdateProfilesResponseHandler implements ResponseListener<DAPIResponse> {
        final Profiles profiles;
        private final SocialUtil.SocialResponseListener<Boolean> mListener;
        private final int mErrorCode;

        public UpdateProfilesResponseHandler(Profiles profiles, SocialResponseListener<Boolean> listener, final int errorCode) {
            this.profiles = profiles;
            mErrorCode = errorCode;
            mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, DAPIResponse data) {
            if ((data != null) && (data.isSuccess())) {
                Log.d(TAG, "onsuccess, responseCode: " + statusCode);
                Log.d(TAG, "onsuccess, content: " + data);
                // success
                Boolean result = false;
                String content = data.getData();
                if (TextUtils.isEmpty(content)) {
                    Log.e(TAG, "Empty response");
                    mListener.onError(mErrorCode, "Update Profile request failed");
                    return ;
                }
                try {
                    // parseBoolean returns true only for "true" in any letter case; any other
                    // content, such as "1" or "ok", completes the request with false rather than
                    // an error.
                    result = Boolean.parseBoolean(content);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to retrieve result: " + content);
                }
                try {
                    mListener.onRequestComplete(result);
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying listener of the response", e);
                }
            } else {
                // failure
                String msg = data != null ? data.getMsg() : null;
                Log.e(TAG, "DAPI Profiles call update failed: " + msg);
                mListener.onError(mErrorCode, "Profiles update failed: " + msg);
            }
        }

        @Override
        public void onError(int statusCode, String error, DAPIResponse data) {
            Log.e(TAG,  "Error Connecting to DAPI in Social Graph");
            try {
                mListener.onError(mErrorCode, error);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of Profiles response", e);
            }
        }
    }
    
    /**
     * Lazily created single instance, assigned only inside the synchronized getSharedInstance.
     */
    private static Profiles mProfiles;
    private final Context mContext;
    private Profiles(Context context) {
        mContext = context;
    }
    
    /**
     * Synchronized on the class so concurrent first calls create one instance. Only the first
     * caller's application context is kept, and later context arguments are ignored; the
     * application context avoids holding a shorter-lived context such as an Activity.
     */
    public synchronized static Profiles getSharedInstance(Context context) {
        if (mProfiles == null) {
            mProfiles = new Profiles(context.getApplicationContext());
        }
        return mProfiles;
    }
    
    /**
     * Helper method for building and executing a DAPI call
     * @param snid DAPI Network enum value
     * @param method DAPI JSON-RPC method name
     * @param params DAPI JSON-RPC parameters
     * @param requestListener ResponseListener for the DAPI request
     */
    private void executeDapiCall(SNID snid, String method, JSONObject params, ResponseListener<DAPIResponse> requestListener) {
        // A missing session for the network throws InvalidParameterException synchronously. get,
        // set and flag catch only JSONException, so this exception reaches their caller and no
        // listener callback is made.
        UserSession userSession = UserSessionManager.getInstance(mContext).getSession(snid);
        if (userSession == null) {
            throw new InvalidParameterException("User session is null. Not a valid snid: " + snid);
        }
        
        // Logs the full parameter object, which for set contains every field value being sent.
        Log.d(TAG, params.toString());
        Log.d(TAG, method);
        
        // The request carries the serialized parameters, the session's app id, DAPI token and DAPI
        // user, the network and the handler that will receive the reply.
        DAPIRequest request = new DAPIRequest("https://api.social-profiles.example/", method, params.toString(), userSession.mAppId,
                snid, userSession.getDapiToken(), userSession.getDapiUser(), requestListener);

        // init runs before every request, so the connection layer has a context even if this is
        // the first call in the process.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * Retrieves the requested fields of user profile(s) from the Profile server and return it to the given callback
     * @param contactNetwork DAPI network enum value
     * @param zids Collection of zids for getting the requested profile(s) information
     * @param fields Array of fields available from ALL_FIELDS
     * @param listener Callback for the request
     */
    public void get(final SNID contactNetwork, final JSONArray zids, final JSONArray fields, final SocialResponseListener<GetProfileResponse> listener) {
        // Null or empty zids throw at once, before any request is built.
        if (zids == null || zids.length() == 0) {
            throw new InvalidParameterException("Need zids to retrieve profiles for");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZIDS, zids);
            // fields is optional; when it is null the key is left out of the parameters.
            if (fields != null) {
                params.put(PARAM_FIELDS, fields);
            }

            // The handler reports failures with the code 429. A JSONException while building the
            // parameters goes to the listener with the same code, so the caller sees one error
            // path.
            executeDapiCall(contactNetwork, GET_PROFILES, params, new GetProfilesResponseHandler(this, listener, 429));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to create Get Profiles Request", e);
            // Called directly on the caller's thread, unlike handler callbacks, which follow the
            // network round trip.
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Retrieves all fields of a user profile from the Profile server and return it to the given callback
     * @param contactNetwork DAPI network enum value
     * @param zids Collection of zids for getting the requested profile(s) information
     * @param listener Callback for the request
     */
    public void getAllFields(final SNID contactNetwork, final JSONArray zids, final SocialResponseListener<GetProfileResponse> listener) {
        // Builds a new array from ALL_FIELDS on each call and delegates to get, which applies the
        // same zids check and error code.
        JSONArray fields = new JSONArray();
        for (int i = 0; i < ALL_FIELDS.length; ++i) {
            fields.put(ALL_FIELDS[i]);
        }
        get(contactNetwork, zids, fields, listener);
    }

    /**
     * Sends updated fields in profile object to the Profile server and return result to the given callback
     * @param contactNetwork DAPI network enum value
     * @param zid Single profile's ZID to update
     * @param profile Profile object with the updated information
     * @param updateWithEmpty Flag indicates should empty profile's (unassigned) fields be updated
     * @param listener Callback for the request
     */
    public void set(final SNID contactNetwork, final String zid, final Profile profile, boolean updateWithEmpty, final SocialResponseListener<Boolean> listener) {
        // A null profile throws at once. A conversion failure is rethrown as
        // InvalidParameterException without the original JSONException as its cause.
        if (profile == null) {
            throw new InvalidParameterException("Profile object is null");
        }
        
        // convert object to json
        JSONObject fields;
        try {
            fields = Profile.toJSONObject(profile, updateWithEmpty);
        } catch (JSONException e) {
            throw new InvalidParameterException("Failed to convert profile object to json");
        }
        
        set(contactNetwork, zid, fields, listener);
    }
    
    /**
     * Sends an already built field object without changing it; the Profile overload ends here
     * after converting its profile.
     */
    public void set(final SNID contactNetwork, final String zid, final JSONObject fields, final SocialResponseListener<Boolean> listener) {
        
        JSONObject params = new JSONObject();
        try {
            // zid is optional: when it is null or empty the parameters carry only fields, and the
            // request is still sent.
            if (zid != null && zid.length() > 0) {
                params.put(PARAM_ZID, zid);
            }
            // fields goes under the same key that get uses for its name list, but here it holds a
            // name-to-value object.
            params.put(PARAM_FIELDS, fields);

            // The reply is read by the update handler and reaches the listener as a Boolean, with
            // 429 as the error code.
            executeDapiCall(contactNetwork, SET_PROFILES, params, new UpdateProfilesResponseHandler(this, listener, 429));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to create Set Profiles Request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Sends flagging fields in profile object to the Profile server and return result to the given callback
     * @param contactNetwork DAPI network enum value
     * @param zid Single profile's ZID to update
     * @param flags List of fields to flag
     * @param listener Callback for the request
     */
    public void flag(final SNID contactNetwork, final String zid, final JSONArray flags, final SocialResponseListener<Boolean> listener) {
        // Unlike set, zid is put without checking it, and the flag list travels under the data key
        // rather than fields.
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_DATA, flags);

            // Reuses the update handler, so a flag reply is reported the same way as a set reply,
            // as a Boolean with error code 429.
            executeDapiCall(contactNetwork, FLAG_PROFILES, params, new UpdateProfilesResponseHandler(this, listener, 429));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to create Flag Profiles Request", e);
            // Reports parameter-building failures to the listener with the same code the handler
            // uses for request failures.
            listener.onError(429, e.getMessage());
        }
    }
}
