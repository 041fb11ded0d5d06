/*
 * Holds the economy catalog received from the server: items kept in an original list and an
 * override list, plus categories, campaigns and experiments. Data comes in through one of two
 * paths. parseJsonResponse reads the server fields. The list constructor, used by fromJsonObject,
 * reads the form written by toJsonObject. Both paths link each item to its category and campaign,
 * then split the items by isOriginal. Readers resolve the two item lists through getItems, where
 * an override replaces or deletes the original with the same code. The code lookups and the
 * ad-item filters build on that merged view or on a category's own merge.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.model.json.JsonSerializingHelper;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Catalog is a server response object.
 * <p/>
 * It contains a list of original items, override items, categories, campaigns
 * and experiments.
 * The list of items is constructed from original and override sets. The items
 * are also added to their category and campaign.
 */
public class Catalog implements JsonSerializable, JsonSerializingConstants, Cloneable {
    private static final String LOG_TAG = Catalog.class.getSimpleName();

    // Container of original items
    private List<Item> mOriginalItems = new ArrayList<Item>();

    // Container of override items
    private List<Item> mOverrideItems = new ArrayList<Item>();

    // Container of campaigns
    private List<Campaign> mCampaigns = new ArrayList<Campaign>();

    // Container of item categories
    private List<Category> mCategories = new ArrayList<Category>();

    // Container of experiments
    private List<Experiment> mExperiments = new ArrayList<Experiment>();

    /**
     * Keeps the caller's category, campaign and experiment lists rather than copying them, so
     * later changes to those lists show through this catalog. Items are matched against
     * mCategories and mCampaigns, which is why those fields are assigned before the loop. An item
     * whose category or campaign code matches nothing stays unlinked but is still stored.
     */
    public Catalog(final List<Category> categories, final List<Campaign> campaigns, final List<Item> items,
            final List<Experiment> experiments) {
        mCategories = categories;
        mCampaigns = campaigns;
        mExperiments = experiments;

        for (Item item : items) {
            Category category = getCategoryByCode(item.getCategoryCode());
            if (category != null) {
                category.addItem(item);
                item.setCategory(category);
            }

            // Items without a campaign code skip the campaign lookup entirely.
            if (item.getCampaignCode() != null) {
                Campaign campaign = getCampaignByCode(item.getCampaignCode());
                if (campaign != null) {
                    campaign.addItem(item);
                    item.setCampaign(campaign);
                }
            }
        }

        // The two field lists start empty from their initializers; getItems later lets entries in
        // the override list win over same-coded originals.
        for (Item item : items) {
            if (item.isOriginal()) {
                mOriginalItems.add(item);
            } else {
                mOverrideItems.add(item);
            }
        }

    }

    /**
     * A null rawJson leaves all five lists empty, since parseJsonResponse then does nothing.
     */
    public Catalog(final JSONObject rawJson) {
        parseJsonResponse(rawJson);
    }

    /**
     * Creates and returns a copy of this <code>Catalog</code>.
     *
     * @return A copy. Will be type of <code>Catalog</code> for this
     *         implementation of this method.
     */
    @Override
    public Catalog clone() {
        Catalog clone = null;
        try {
            // super.clone copies only the field references, so without the reassignments below
            // both catalogs would share the same lists.
            clone = (Catalog) super.clone();
        } catch (CloneNotSupportedException e) {
            // Only reached if cloning is refused; the fallback starts empty and the lists below
            // are still replaced by copies of this catalog's lists.
            clone = new Catalog(null);
        }

        // The copy gets its own lists holding the same elements.
        clone.mCampaigns = new ArrayList<Campaign>(mCampaigns);
        // The lists are separate from the source lists, so clearing either catalog leaves the
        // other's lists intact.
        clone.mCategories = new ArrayList<Category>(mCategories);
        // Only the lists are new; the items, categories and campaigns in them are the same
        // objects, so changing one through either catalog shows in both.
        clone.mOriginalItems = new ArrayList<Item>(mOriginalItems);
        clone.mOverrideItems = new ArrayList<Item>(mOverrideItems);
        clone.mExperiments = new ArrayList<Experiment>(mExperiments);

        return clone;
    }

    /**
     * Updates this catalog from the server catalog JSON.
     *
     * @param catalog the server catalog JSON
     */
    public void updateCatalog(JSONObject catalog) {
        // This replaces all five lists with new ones; lists handed out earlier keep pointing at
        // the old data.
        parseJsonResponse(catalog);
    }

    /**
     * Empties the lists in place. Lists already returned by the copy getters keep their contents.
     * A catalog built by the list constructor shares the caller's category, campaign and
     * experiment lists, so those get emptied too.
     */
    public void clear() {
        mOriginalItems.clear();
        mOverrideItems.clear();
        mCampaigns.clear();
        mCategories.clear();
        mExperiments.clear();
    }

    /**
     * Merges by item code: originals go in first and overrides are applied after. An override
     * replaces the original with the same code, and a deleted entry removes whatever was stored
     * for that code. Example: original A plus a non-deleted override A yields the override A;
     * original A plus a deleted override A yields no A at all. The result order follows the
     * HashMap, not the priority sort done while parsing.
     */
    public List<Item> getItems() {
        Map<String, Item> result = new HashMap<String, Item>();
        for (Item item : mOriginalItems) {
            if (item.isDeleted()) {
                result.remove(item.getCode());
            } else {
                result.put(item.getCode(), item);
            }

        }
        for (Item item : mOverrideItems) {
            if (item.isDeleted()) {
                result.remove(item.getCode());
            } else {
                result.put(item.getCode(), item);
            }

        }
        return new ArrayList<Item>(result.values());
    }

    /**
     * Unlike getItems, returns every stored item with no merging, so deleted items and both
     * versions of an overridden code appear; originals come before overrides.
     */
    public List<Item> getAllItems() {
        List<Item> result = new ArrayList<Item>();
        for (Item item : mOriginalItems) {
            result.add(item);
        }
        for (Item item : mOverrideItems) {
            result.add(item);
        }
        return result;
    }

    /**
     * Like the campaign and experiment getters below, returns a new list each time, but its
     * elements are the catalog's own objects.
     */
    public List<Category> getCategories() {
        return new ArrayList<Category>(mCategories);
    }

    public List<Campaign> getCampaigns() {
        return new ArrayList<Campaign>(mCampaigns);
    }

    public List<Experiment> getExperiments() {
        return new ArrayList<Experiment>(mExperiments);
    }

    /**
     * Reads the merged items of the incentives category and keeps those whose item code starts
     * with the same prefix as the category code. A catalog without that category yields an empty
     * list.
     */
    public List<Item> getUpgradeIncentiveItems() {
        List<Item> incentiveItems = new ArrayList<Item>();
        Category incentiveCategory = getCategoryByCode("com.meldelix.economy.incentives");

        if (incentiveCategory != null) {
            List<Item> items = incentiveCategory.getItems();
            for (Item item : items) {
                final String categoryCode = item.getCode();

                if (categoryCode.startsWith("com.meldelix.economy.incentives")) {
                    incentiveItems.add(item);
                }
            }
        }
        return incentiveItems;
    }

    /**
     * Same source as getUpgradeIncentiveItems but with the longer ".ad" prefix, so its result is a
     * subset of that method's result.
     */
    public List<Item> getRewardAdItems() {
        List<Item> rewardAds = new ArrayList<Item>();
        Category incentiveCategory = getCategoryByCode("com.meldelix.economy.incentives");

        if (incentiveCategory != null) {
            List<Item> items = incentiveCategory.getItems();

            for (Item item : items) {
                final String categoryCode = item.getCode();

                if (categoryCode.startsWith("com.meldelix.economy.incentives.ad")) {
                    rewardAds.add(item);
                }
            }
        }

        return rewardAds;
    }

    /**
     * Narrows getRewardAdItems by two x data fields, both compared ignoring case: ad_provider must
     * be zade and ad_slot must equal placementID.
     */
    public List<Item> getZadeRewardAdItemsForSlot(final String placementID) {
        List<Item> rewardAds = new ArrayList<Item>();
        List<Item> items = getRewardAdItems();

        for (Item item : items) {
            String adProvider = item.getXData().optString("ad_provider");
            String adSlot = item.getXData().optString("ad_slot");

            if (adProvider != null && adSlot != null
                    && adProvider.equalsIgnoreCase("zade")
                    && adSlot.equalsIgnoreCase(placementID)) {
                rewardAds.add(item);
            }
        }

        return rewardAds;
    }

    /**
     * Filters getRewardAdItems to items whose ad_provider x data equals trial_pay, ignoring case;
     * the slot is not checked.
     */
    public List<Item> getObroRioAdItems() {
        List<Item> rewardAds = new ArrayList<Item>();
        List<Item> items = getRewardAdItems();

        for (Item item : items) {
            String adProvider = item.getXData().optString("ad_provider");

            if (adProvider != null && adProvider.equalsIgnoreCase("trial_pay")) {
                rewardAds.add(item);
            }
        }

        return rewardAds;
    }

    /**
     * Linear scan returning the first category with an equal code; a null argument matches nothing
     * and returns null.
     */
    public Category getCategoryByCode(final String categoryCode) {
        for (Category category : mCategories) {
            if (category.getCode().equals(categoryCode)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Matches on name, not code, because experiments are keyed by name when parsed.
     */
    public Experiment getExperimentByName(final String name) {
        for (Experiment experiment : mExperiments) {
            if (experiment.getName().equals(name)) {
                return experiment;
            }
        }
        return null;
    }

    public Campaign getCampaignByCode(final String campaignCode) {
        for (Campaign campaign : mCampaigns) {
            if (campaign.getCode().equals(campaignCode)) {
                return campaign;
            }
        }
        return null;
    }

    /**
     * Gets an item based on the item code
     *
     * @param itemCode Item code
     * @return Item if found, null otherwise
     */
    public Item getItemByCode(final String itemCode) {
        // Searches the merged view, so an overridden code resolves to its override. getItems is
        // rebuilt on every call, so each lookup costs a full merge plus a scan.
        for (Item item : getItems()) {
            if (item.getCode().equals(itemCode)) {
                return item.isDeleted() ? null : item;
            }
        }
        return null;
    }

    /**
     * Gets an item based on the sku
     *
     * @param sku Variation's SKU
     * @return Item if found, null otherwise
     */

    public Item getItemBySku(final String sku) {
        // When several merged items share a SKU, which one is returned depends on HashMap
        // iteration order.
        for (Item item : getItems()) {
            if (item.getSku().equals(sku)) {
                return item.isDeleted() ? null : item;
            }
        }
        return null;
    }

    /**
     * Gets an item based on the sku and variation codes
     *
     * @param sku   Variation's SKU
     * @param variantCode Variation code
     * @return Item if found, null otherwise
     */
    public Item getItemBySkuAndVariantCode(final String sku, final String variantCode) {
        // Both SKU and variant code must match exactly, case included.
        for (Item item : getItems()) {
            if (item.getSku().equals(sku) && item.getVariantCode().equals(variantCode)) {
                return item.isDeleted() ? null : item;
            }
        }
        return null;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Writes the merged items, so the original/override split and deleted entries are not
        // kept; categories, campaigns and experiments are written as stored. These keys are the
        // ones fromJsonObject reads, not the server keys that parseJsonResponse reads.
        JSONObject result = new JSONObject();
        result.put("class", getClass().getName());
        result.put("items", JsonSerializingHelper.jsonArrayFromObjects(getItems()));
        result.put("categories", JsonSerializingHelper.jsonArrayFromObjects(mCategories));
        result.put("campaigns", JsonSerializingHelper.jsonArrayFromObjects(mCampaigns));
        result.put("experiments", JsonSerializingHelper.jsonArrayFromObjects(mExperiments));

        return result;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    public static Catalog fromJsonObject(final JSONObject jsonObject) throws JSONException {
        // getJSONArray throws JSONException when any of the four keys is missing, so all must be
        // present. The list constructor then relinks the items to categories and campaigns and
        // splits them again by isOriginal.
        List<Item> items = JsonSerializingHelper.objectsFromJsonArray(jsonObject.getJSONArray("items"));
        List<Category> categories = JsonSerializingHelper.objectsFromJsonArray(jsonObject
                .getJSONArray("categories"));
        List<Campaign> campaigns = JsonSerializingHelper.objectsFromJsonArray(jsonObject.getJSONArray("campaigns"));
        List<Experiment> experiments = JsonSerializingHelper.objectsFromJsonArray(jsonObject
                .getJSONArray("experiments"));
        return new Catalog(categories, campaigns, items, experiments);
    }

    public static Catalog fromJsonString(final String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return fromJsonObject(jsonObject);
    }

    /**
     * Keys categories by code, so a later entry with a code already seen replaces the earlier one.
     * Non-object entries and categories with a null code are dropped, and a null array gives an
     * empty map. The Category JSON constructor logs and swallows parse errors, so a category
     * missing category_code arrives here with a null code and is dropped.
     */
    protected Map<String, Category> populateCategoryList(final JSONArray jsonArray) {
        Map<String, Category> result = new HashMap<String, Category>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject categoryJson = jsonArray.optJSONObject(i);
                if (categoryJson != null) {
                    Category category = createCategory(categoryJson);
                    if (category != null && category.getCode() != null) {
                        result.put(category.getCode(), category);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same rules as populateCategoryList, keyed by campaign code.
     */
    protected Map<String, Campaign> populateCampaignList(final JSONArray jsonArray) {
        Map<String, Campaign> result = new HashMap<String, Campaign>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject campaignJson = jsonArray.optJSONObject(i);
                if (campaignJson != null) {
                    Campaign campaign = createCampaign(campaignJson);
                    if (campaign != null && campaign.getCode() != null) {
                        result.put(campaign.getCode(), campaign);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same rules again, but keyed by experiment name, which getExperimentByName relies on.
     */
    protected Map<String, Experiment> populateExperimentList(final JSONArray jsonArray) {
        Map<String, Experiment> result = new HashMap<String, Experiment>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject experimentJson = jsonArray.optJSONObject(i);
                if (experimentJson != null) {
                    Experiment experiment = createExperiment(experimentJson);
                    if (experiment != null && experiment.getName() != null) {
                        result.put(experiment.getName(), experiment);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty list when both arrays are null. Otherwise originals are appended before
     * overrides and the whole list is sorted.
     */
    protected List<Item> populateItemList(final JSONArray originalJsonArray, final JSONArray overrideJsonArray) {
        List<Item> result = new ArrayList<Item>();
        if (originalJsonArray != null || overrideJsonArray != null) {
            addItem(originalJsonArray, result, true);

            addItem(overrideJsonArray, result, false);

            // This is for ordering. lower priority values means it will show up
            // first
            Collections.sort(result, new Comparator<Item>() {
                @Override
                public int compare(Item object1, Item object2) {
                    // Ascending by priority: priorities 1 and 3 give 1 - 3 = -2, so the priority 1
                    // item comes first. Collections.sort is stable, so items of equal priority
                    // keep originals ahead of overrides.
                    return object1.getPriority() - object2.getPriority();
                }
            });
        }
        return result;
    }

    /**
     * Appends parsed items to result, flagging each with isOriginal. An item that throws while
     * parsing is logged and skipped, so one bad entry does not stop the rest; items with a null
     * code are dropped too.
     */
    private void addItem(final JSONArray originalJsonArray, final List<Item> result, final boolean isOriginal) {
        if (originalJsonArray == null) {
            return;
        }
        for (int i = 0; i < originalJsonArray.length(); i++) {
            JSONObject item = originalJsonArray.optJSONObject(i);
            if (item != null) {
                Item newItem = null;
                try {
                    newItem = createItem(item, isOriginal);
                } catch (Exception e) {
                    EconomyLog.e(LOG_TAG, "Could not parse item: " + item, e);
                }
                if (newItem != null && newItem.getCode() != null) {
                    result.add(newItem);
                }
            }
        }
    }

    /*
     * Internal method for allowing subclasses of Catalog to create its subclass
     * of Item when parsing the server response JSON
     */
    protected Item createItem(final JSONObject json, final boolean isOriginal) throws JSONException {
        return new Item(json, isOriginal);
    }

    /*
     * Internal method for allowing subclasses of Catalog to create its subclass
     * of Category when parsing the server response JSON
     */
    protected Category createCategory(final JSONObject json) {
        return new Category(json);
    }

    /*
     * Internal method for allowing subclasses of Catalog to create its subclass
     * of Campaign when parsing the server response JSON
     */
    protected Campaign createCampaign(final JSONObject json) {
        return new Campaign(json);
    }

    /*
     * Internal method for allowing subclasses of Catalog to create its subclass
     * of Experiment when parsing the server response JSON
     */
    protected Experiment createExperiment(final JSONObject json) {
        return new Experiment(json);
    }

    /**
     * Builds everything in local maps and lists and assigns the five fields only at the end, so a
     * null rawJson changes nothing. The fields are replaced, not cleared.
     */
    protected void parseJsonResponse(final JSONObject rawJson) {
        if (rawJson != null) {
            Map<String, Category> categories = populateCategoryList(rawJson.optJSONArray("categories"));

            Map<String, Campaign> campaigns = populateCampaignList(rawJson.optJSONArray("campaigns"));

            Map<String, Experiment> experiments = populateExperimentList(rawJson.optJSONArray("experiments"));

            List<Item> items = populateItemList(rawJson.optJSONArray("original_items"),
                    rawJson.optJSONArray("override_items"));

            // Linking uses the local maps rather than getCategoryByCode, because at this point
            // mCategories and mCampaigns still hold the previous data.
            for (Item item : items) {
                Category category = categories.get(item.getCategoryCode());
                if (category != null) {
                    category.addItem(item);
                    item.setCategory(category);
                }
                if (item.getCampaignCode() != null) {
                    Campaign campaign = campaigns.get(item.getCampaignCode());
                    if (campaign != null) {
                        campaign.addItem(item);
                        item.setCampaign(campaign);
                    }
                }
            }
            List<Item> newOriginals = new ArrayList<Item>();
            List<Item> newOverrides = new ArrayList<Item>();

            for (Item item : items) {
                if (item.isOriginal()) {
                    newOriginals.add(item);
                } else {
                    newOverrides.add(item);
                }
            }
            // List order comes from HashMap iteration, not from the order in the JSON.
            mCategories = new ArrayList<Category>(categories.values());
            mCampaigns = new ArrayList<Campaign>(campaigns.values());
            mExperiments = new ArrayList<Experiment>(experiments.values());
            mOriginalItems = newOriginals;
            mOverrideItems = newOverrides;
        }
    }

    /**
     * True only with at least one category and one original item; overrides alone do not count as
     * data.
     */
    public boolean hasData() {
        return mCategories != null && !mCategories.isEmpty() && mOriginalItems != null && !mOriginalItems.isEmpty();
    }
}
