package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.EconomyHelper;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality, hashing and ordering depend only on the campaign code; the other fields count only in
 * isExactMatch.
 */
public class Campaign implements JsonSerializable, JsonSerializingConstants,
        Comparable<Campaign> {
    private static final String LOG_TAG = Campaign.class.getSimpleName();

    /**
     * The campaign's unique code-name.
     */
    private String mCode;

    /**
     * The meta data for this campaign.
     */
    private JSONObject mXData;

    /**
     * The display name for this campaign.
     */
    private String mName;

    /**
     * The campaign's description.
     */
    private String mDescription;

    /**
     * The time when the campaign becomes active.
     */
    private String mReleasesAt;

    /**
     * The time when the campaign becomes inactive.
     */
    private String mExpiresAt;

    /**
     * The items for this campaign.
     */
    private List<Item> mOriginalItems = new ArrayList<Item>();
    /**
     * Items flagged as not original go here and are laid over the originals by code in getItems().
     */
    private List<Item> mOverrideItems = new ArrayList<Item>();

    /**
     * Creates a campaign from its values.
     * 
     * @param code The campaign's unique code-name.
     * @param xData The meta data for this campaign.
     * @param name The display name for this campaign.
     * @param description The campaign's description.
     * @param releasesAt The time when the campaign becomes active.
     * @param expiresAt The time when the campaign becomes inactive.
     */
    public Campaign(final String code, final JSONObject xData,
            final String name, final String description,
            final String releasesAt, final String expiresAt) {
        // Set the values.
        this.mCode = code;
        this.mXData = xData;
        this.mName = name;
        this.mDescription = description;
        this.mReleasesAt = releasesAt;
        this.mExpiresAt = expiresAt;
    }

    /*
     * Constructors.
     */

    /**
     * Create a campaign from a JSON Object.
     * 
     * @param data The JSON object to create from.
     */
    Campaign(final JSONObject data) { // package protected
        // Parse failures are logged and swallowed, so a bad response still yields an object whose
        // fields after the failing key stay null.
        try {
            // Get the values out of the server response.
            this.mCode = data.getString("campaign_code");
            this.mXData = EconomyHelper.parseJsonMetaData(data, "x_data");
            this.mName = data.getString("name");
            // A missing description becomes an empty string. The release and expiry times also
            // fall back to org.json's empty default.
            this.mDescription = data.optString("description", "");
            this.mReleasesAt = data.optString("releases_at");
            this.mExpiresAt = data.optString("expires_at");
        } catch (Exception ex) {
            EconomyLog.e(LOG_TAG,
                    "Could not parse Campaign from json: " + data, ex);
        }
    }

    /*
     * JsonSerializable methods
     */

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("class", this.getClass().getName());
        // These keys ("code", "xData", "expiresAt", ...) differ from the server keys read by the
        // JSONObject constructor, so fromJsonObject reads only this serialized form.
        jsonObject.put("code", this.mCode);
        jsonObject.put("xData", this.mXData);
        jsonObject.put("name", this.mName);
        jsonObject.put("description", this.mDescription);
        jsonObject.put("expiresAt", this.mExpiresAt);
        jsonObject.put("releasesAt", this.mReleasesAt);
        return jsonObject;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    /**
     * Method for deserializing a JSONObject into a Campaign object. It is
     * important to note that this method does not establish the object type via
     * the {@code "class"} value but instead the caller of this method
     * must have already done that in order to call this method.
     * 
     * @param jsonObject - The Campaign in JSONObject form
     * @return - The deserialized object reference
     * @throws JSONException - If any value is missing or invalid
     */
    public static Campaign fromJsonObject(final JSONObject jsonObject)
            throws JSONException {
        final String code = jsonObject.getString("code");
        // A missing xData gives null here, while the other fields are required and throw
        // JSONException.
        final JSONObject xData = jsonObject.optJSONObject("xData");
        final String name = jsonObject.getString("name");
        final String description = jsonObject.getString("description");
        final String releasesAt = jsonObject.getString("releasesAt");
        final String expiresAt = jsonObject.getString("expiresAt");
        return new Campaign(code, xData, name, description, releasesAt,
                expiresAt);
    }

    /**
     * Method for deserializing a String in JSON format into a Campaign object.
     * It is important to note that this method does not establish the object
     * type via the {@code "class"} value but instead the caller of this
     * method must have already done that in order to call this method.
     * 
     * @param jsonString - The Campaign in JSON String format
     * @return - The deserialized object reference
     * @throws JSONException - If any value is missing or invalid
     */
    public static Campaign fromJsonString(final String jsonString)
            throws JSONException {
        return fromJsonObject(new JSONObject(jsonString));
    }

    /*
     * Methods for managing the items.
     */

    /**
     * Adds an item to the campaign's list of items.
     * 
     * @param item The item to add.
     */
    public void addItem(final Item item) {
        // Each item goes to exactly one list, depending on isOriginal().
        if (item.isOriginal()) {
            this.mOriginalItems.add(item);
        } else {
            this.mOverrideItems.add(item);
        }
    }

    /**
     * Overrides the campaign's list of items.
     * 
     * @param items The items to set.
     */
    public void setItems(final List<Item> items) {
        // The given list is copied into the two internal lists, so later changes to it do not
        // affect the campaign.
        this.mOriginalItems.clear();
        this.mOverrideItems.clear();
        for (Item item : items) {
            this.addItem(item);
        }
    }

    /**
     * 
     * @return The list of items for this campaign.
     */
    public List<Item> getItems() {
        // Merges by item code: originals first, then overrides replace or delete them. Example:
        // originals A and B, overrides B2 and a deleted A, gives [B2]. The result order comes from
        // a HashMap and is unspecified, and two originals with the same code keep only the later
        // one.
        Map<String, Item> map = new HashMap<String, Item>();

        // Loop everything in the originals first.
        for (Item item : this.mOriginalItems) {
            map.put(item.getCode(), item);
        }

        // Loop everything in the overrides and replace the existing where the
        // item exists already.
        for (Item item : this.mOverrideItems) {
            // If the override is marked as deleted, we're going to remove the
            // item from the map altogether.
            if (item.isDeleted()) {
                // A deleted override removes any item with that code, including an override added
                // earlier in the loop.
                map.remove(item.getCode());
            } else {
                map.put(item.getCode(), item);
            }
        }

        // Return the final list.
        return new ArrayList<Item>(map.values());
    }

    /**
     * 
     * @return The campaign's unique code-name.
     */
    public String getCode() {
        return this.mCode;
    }

    /**
     * 
     * @return Additional data about the campaign.
     */
    public JSONObject getXData() {
        return this.mXData;
    }

    /**
     * 
     * @return The campaign's display name.
     */
    public String getName() {
        return this.mName;
    }

    /**
     * 
     * @return The campaign's description.
     */
    public String getDescription() {
        return this.mDescription;
    }

    /**
     * 
     * @return The campaign's releases at date in String format.
     */
    public String getReleasesAtAsString() {
        return this.mReleasesAt;
    }

    /**
     * 
     * @return The campaign's releases at date in Date format.
     */
    public Date getReleasesAt() {
        // The string is parsed again on every call. An empty string from optString reaches
        // DateUtils as is.
        return DateUtils.dateFromISO8601(this.mReleasesAt);
    }

    /**
     * 
     * @return The campaign's expires at date in String format.
     */
    public String getExpiresAtAsString() {
        return this.mExpiresAt;
    }

    /**
     * 
     * @return The campaign's expires at date in Date format.
     */
    public Date getExpiresAt() {
        return DateUtils.dateFromISO8601(this.mExpiresAt);
    }

    /**
     * Exact match comparison.
     * 
     * @param comparisonCampaign The campaign to compare with.
     * @return Whether all values of both campaigns are equal.
     */
    public boolean isExactMatch(final Campaign comparisonCampaign) {
        // The xData objects are compared by their string forms.
        return EqualsUtils.areEqual(this.mCode, comparisonCampaign.mCode)
                && EqualsUtils.areEqual(String.valueOf(this.mXData),
                        String.valueOf(comparisonCampaign.mXData))
                && EqualsUtils.areEqual(this.mName, comparisonCampaign.mName)
                && EqualsUtils.areEqual(this.mDescription, comparisonCampaign.mDescription)
                && EqualsUtils.areEqual(this.mReleasesAt, comparisonCampaign.mReleasesAt)
                && EqualsUtils.areEqual(this.mExpiresAt, comparisonCampaign.mExpiresAt);
    }

    /*
     * Comparable methods
     */

    @Override
    public int compareTo(final Campaign other) {
        // A null argument sorts first. Campaigns with equal codes compare as 0 through equals, and
        // a null own code sorts before any other code.
        int result;
        if (other == null) {
            result = 1;
        } else if (this.equals(other)) {
            result = 0;
        } else if (this.getCode() == null) {
            result = -1;
        } else if (other.getCode() == null) {
            result = 1;
        } else {
            result = this.getCode().compareTo(other.getCode());
        }
        return result;
    }

    /**
     * Only the code is hashed, matching equals.
     */
    @Override
    public int hashCode() {
        return HashCodeUtils.hash(23,
                this.getCode());
    }

    @Override
    public boolean equals(final Object obj) {
        boolean areEqual = true;
        if (this == obj) {
            areEqual = true;
        } else if (obj == null) {
            areEqual = false;
        } else if (getClass() != obj.getClass()) {
            areEqual = false;
        } else {
            Campaign other = (Campaign) obj;
            if (mCode == null) {
                if (other.mCode != null) {
                    areEqual = false;
                }
            } else if (!mCode.equals(other.mCode)) {
                areEqual = false;
            }
        }
        return areEqual;
    }
}
