/*
 * Plain data for one shop product, held in public fields, filled from setup data and later linked
 * to its type and category by the shop model. Most getters return a field unchanged. getAssetSmall
 * and getInkType read the meta map, getAcquirePrice never returns null, and generateTrackingReason
 * builds a path from the type and product keys. compareTo orders by sortOrder then uid, and
 * acquisition checks go to the current user's inventory model.
 */
package com.meldelix.draw2.model.shop;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.AppCredentials;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A product of the shop catalogue (from the setup's shopProducts): what acquiring it costs
 * (acquirePrice), grants and rewards, its limits and lock, its type and category, and its art.
 * instanceType 4 marks a product backed by an economy catalogue item (the proxy reference).
 */
public class SMShopProductVO implements Comparable<SMShopProductVO> {

    public int uid;
    public String key;
    public String name;
    public String details;
    public int instanceType;
    public int typeId;
    public int categoryId;
    /**
     * These two are transient, so Java serialization leaves them out; SMShopModel.checkParseData
     * sets them by uid.
     */
    public transient SMShopTypeVO type;
    public transient SMShopCategoryVO category;
    public int quantity;
    public int quantityLimit;
    public boolean hidden;
    public boolean featured;
    public boolean cancelled;
    public boolean sale;
    public int hexColor;
    public String color;
    public int toolId;
    public String visualId;
    public String assetKey;
    public String assetDefaultSmall;
    public String assetSmall;
    public String assetSmallOverlay;
    public String assetLarge;
    public String assetLargeOverlay;
    public String assetFeature;
    public int sortOrder;
    public SMPriceVO acquirePrice;
    public SMPriceVO originalAcquirePrice;
    public SMGrantVO acquireGrant;
    public SMRewardVO acquireReward;
    public AcquireLock acquireLock;
    /**
     * Starts as an empty map but is public and reassignable, so the readers below check it for
     * null.
     */
    public Map<String, Object> meta = new HashMap<String, Object>();
    public double iapPrice;
    public double iapOriginalPrice;
    public String iapCurrencyCode;
    public String iapLocalizedPriceString;

    /**
     * Set only through setProxyReference and left out of serialization.
     */
    private transient Object proxyReference;

    public Object getProxyReference() {
        return proxyReference;
    }

    public void setProxyReference(Object proxyReference) {
        this.proxyReference = proxyReference;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return getName();
    }

    public String getDetails() {
        return details;
    }

    public boolean isSale() {
        return sale;
    }

    /** Products sold in the store (not currencies or hidden grants). */
    public boolean isStoreProduct() {
        // For example, hidden false and cancelled false give true, while either flag true gives
        // false.
        return !hidden && !cancelled;
    }

    public SMPriceVO getAcquirePrice() {
        // A missing price yields a fresh empty SMPriceVO on each call, so changes made to it are
        // not kept.
        return acquirePrice != null ? acquirePrice : new SMPriceVO();
    }

    public int getHexColor() {
        return hexColor;
    }

    public String getColor() {
        return color;
    }

    public int getToolId() {
        return toolId;
    }

    public String getVisualId() {
        return visualId;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public String getAssetDefaultSmall() {
        return assetDefaultSmall;
    }

    /** The small art; a catalogue item's is the "assetSmall" of its extra data (meta). */
    public String getAssetSmall() {
        // For example, assetSmall "x" returns "x". assetSmall null with meta {"assetSmall": 5}
        // returns "5", and with neither set the result is null.
        Object asset = assetSmall != null || meta == null ? assetSmall : meta.get("assetSmall");
        return asset != null ? asset.toString() : null;
    }

    public String getAssetSmallOverlay() {
        return assetSmallOverlay;
    }

    public String getAssetLarge() {
        return assetLarge;
    }

    public String getAssetLargeOverlay() {
        return assetLargeOverlay;
    }

    /** The reason the current user's inventory cannot take the product, or null. */
    public SMUnacquirableReason getReasonCannotBeAcquiredByCurrentUser() {
        // Looks up the inventory model for the signed-in user id on every call.
        return SomethingApplication.getDataManager().getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId()).getReasonCannotAcquire(this);
    }

    /** The tracking reason of an acquisition, e.g. "product/tools/pencil". */
    public String generateTrackingReason() {
        // Locale.ENGLISH keeps the path free of locale formatting; with no linked type the type
        // segment is empty, as in "product//pencil".
        return String.format(Locale.ENGLISH, "product/%s/%s", type != null ? type.key : "", key);
    }

    public String getAssetFeature() {
        return assetFeature;
    }

    /** The ink type named in the product's meta ("inkType"), or null. */
    public String getInkType() {
        Object inkType = meta != null ? meta.get("inkType") : null;
        return inkType != null ? inkType.toString() : null;
    }

    /** Shop order: sortOrder, then uid. */
    @Override
    public int compareTo(SMShopProductVO other) {
        // For example, (sortOrder 1, uid 9) sorts before (2, 3), and equal sortOrder 4 with uids 7
        // and 8 gives -1.
        return sortOrder != other.sortOrder ? (sortOrder < other.sortOrder ? -1 : 1)
                : (uid < other.uid ? -1 : (uid == other.uid ? 0 : 1));
    }

    /** The product whose ownership unlocks this one. */
    public static class AcquireLock extends HashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        public String productKeyLock() {
            // A missing "productKey" entry gives null; any other value is turned into text with
            // toString.
            Object productKey = get("productKey");
            return productKey != null ? productKey.toString() : null;
        }
    }
}
