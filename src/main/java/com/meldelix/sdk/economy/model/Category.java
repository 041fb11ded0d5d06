/*
 * Models a category of catalog items, built either from server JSON or from its own serialized
 * form, and holding the items that Catalog links to it. Items are kept in an original list and an
 * override list. getItems merges them by code the way Catalog.getItems does, except that deletion
 * is honoured only for overrides. Equality and hashing go by code alone, while isExactMatch
 * compares every field.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.EconomyHelper;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This is a model class for a Category that houses items
 */
public class Category implements JsonSerializable, JsonSerializingConstants, Comparable<Category> {
    private static final String LOG_TAG = Category.class.getSimpleName();

    private String mCode;
    private JSONObject mXData;
    private String mName;
    private String mDescription;

    private List<Item> mOriginalItems = new ArrayList<Item>();

    private List<Item> mOverrideItems = new ArrayList<Item>();

    public Category(final String categoryCode, final JSONObject xData, final String name, final String description) {
        mCode = categoryCode;
        mXData = xData;
        mName = name;
        mDescription = description;
    }

    /**
     * Reads code, x data, name, then description, and logs and swallows any exception. So a
     * missing name leaves code and x data set but name and description null, and a missing
     * category_code leaves all four null.
     */
    Category(final JSONObject data) {
        try {
            mCode = data.getString("category_code");
            mXData = EconomyHelper.parseJsonMetaData(data, "x_data");
            mName = data.getString("name");
            // Description is the only optional field; when absent it is stored as an empty string.
            mDescription = data.optString("description", "");
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not parse Category from json: " + data, e);
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Uses the keys code and xData, which fromJsonString reads, rather than the server keys.
        // Items are not written, so a round trip gives a category with no items.
        JSONObject result = new JSONObject();
        result.put("class", getClass().getName());
        result.put("code", mCode);
        result.put("xData", mXData);
        result.put("name", mName);
        result.put("description", mDescription);

        return result;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    /**
     * Code, name and description are required here, and getString throws JSONException if any is
     * missing; x data may be absent and then stays null.
     */
    public static Category fromJsonString(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        String categoryCode = jsonObject.getString("code");
        JSONObject xData = jsonObject.optJSONObject("xData");
        String name = jsonObject.getString("name");
        String description = jsonObject.getString("description");
        return new Category(categoryCode, xData, name, description);
    }

    /**
     * Routes by isOriginal so getItems can apply overrides after originals.
     */
    public void addItem(final Item item) {
        if (item.isOriginal())
            mOriginalItems.add(item);
        else
            mOverrideItems.add(item);
    }

    /**
     * Replaces rather than adds: both lists are emptied first.
     */
    public void setItems(final List<Item> items) {
        mOriginalItems.clear();
        mOverrideItems.clear();

        for (Item item : items) {
            addItem(item);
        }

    }

    /**
     * Originals are stored by code without a deleted check. Each override then replaces the entry
     * with its code, or removes it if the override is deleted. Result order follows the HashMap.
     */
    public List<Item> getItems() {
        Map<String, Item> result = new HashMap<String, Item>();
        for (Item item : mOriginalItems) {
            result.put(item.getCode(), item);
        }
        for (Item item : mOverrideItems) {
            if (item.isDeleted())
                result.remove(item.getCode());
            else
                result.put(item.getCode(), item);
        }
        return new ArrayList<Item>(result.values());
    }

    public String getCode() {
        return mCode;
    }

    public JSONObject getXData() {
        return mXData;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Categories with equal codes compare as 0; otherwise they are ordered by name, and a null
     * name sorts first. A non-null name sorts after a null name.
     */
    @Override
    public int compareTo(final Category another) {
        int result = 0;
        if (another == null)
            result = 1;
        else if (equals(another))
            result = 0;
        else if (getName() == null)
            result = -1;
        else if (another.getName() == null)
            result = 1;
        else
            result = getName().compareTo(another.getName());
        return result;
    }

    public boolean isExactMatch(final Category category) {
        // X data is compared by its serialized form; absent x data matches only absent x data.
        return EqualsUtils.areEqual(mCode, category.mCode)
                && EqualsUtils.areEqual(String.valueOf(mXData), String.valueOf(category.mXData))
                && EqualsUtils.areEqual(mName, category.mName)
                && EqualsUtils.areEqual(mDescription, category.mDescription);
    }

    @Override
    public int hashCode() {
        // Hashes only the code, consistent with equals comparing only the code.
        return HashCodeUtils.hash(23, getCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a plain Category with the
        // same code.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Category other = (Category) obj;
        if (mCode == null) {
            if (other.mCode != null) {
                return false;
            }
        } else if (!mCode.equals(other.mCode)) {
            return false;
        }
        return true;
    }

}
