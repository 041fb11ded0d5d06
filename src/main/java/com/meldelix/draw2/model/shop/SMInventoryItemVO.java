/*
 * Represents one owned inventory entry: the stored fields are a product key, quantities and a
 * per-instance random guid, while display data such as name, color, tool id and asset keys is read
 * from the shop product for that key. The GsonSerializer flattens the stored fields and those
 * looked-up values into one JSON object, so serializing an item triggers the product lookup.
 */
package com.meldelix.draw2.model.shop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentVO;

import java.lang.reflect.Type;
import java.util.UUID;

public class SMInventoryItemVO extends PersistentVO {
    /**
     * Compared with a product's uid in SMInventoryModel.getItemForProduct; it has no setter here
     * and the serializer does not write it.
     */
    private int productId;

    String productKey;
    int quantity;
    int paidQuantity;
    /**
     * Transient cache of the product resolved from productKey by getShopProduct, kept out of
     * serialization.
     */
    private transient SMShopProductVO product = null;
    /**
     * A fresh random UUID for each new instance, written out by the serializer as guid.
     */
    String guid = UUID.randomUUID().toString();

    public SMShopProductVO getShopProduct() {
        // Only a non-null result is cached, so a key the shop does not know is looked up again on
        // every call.
        if (this.product == null) {
            this.product = SomethingApplication.getDataManager().getShopModel().getProductByKey(productKey);
        }
        return this.product;
    }

    public String getName() {
        // Each delegating getter below returns null, or 0 for numbers, when productKey does not
        // resolve to a shop product.
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getName() : null;
    }

    public String getColor() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getColor() : null;
    }

    public int getHexColor() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getHexColor() : 0;
    }

    public int getToolId() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getToolId() : 0;
    }

    public String getVisualId() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getVisualId() : null;
    }

    public String getAssetKey() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getAssetKey() : null;
    }

    public String getAssetSmall() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getAssetSmall() : null;
    }

    public String getAssetSmallOverlay() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getAssetSmallOverlay() : null;
    }

    public String getAssetLarge() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getAssetLarge() : null;
    }

    public String getAssetLargeOverlay() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getAssetLargeOverlay() : null;
    }

    public String getAssetDefaultSmall() {
        SMShopProductVO product = this.getShopProduct();
        return product != null ? product.getAssetDefaultSmall() : null;
    }


    public String getProductKey() {
        return this.productKey;
    }
    public void setProductKey(String productKey) {
        this.productKey = productKey;
        // Each setter also sets the inherited isDirty flag after assigning the value.
        this.isDirty = true;
    }

    public int getProductId() {
        return this.productId;
    }

    public int getQuantity() {
        return quantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        this.isDirty = true;
    }

    public int getPaidQuantity() {
        return this.paidQuantity;
    }
    public void setPaidQuantity(int paidQuantity) {
        this.paidQuantity = paidQuantity;
        this.isDirty = true;
    }

    /**
     * Writes productKey, both quantities and guid straight from the fields, then one property per
     * product-derived getter; string getters that return null become JSON null, and hexColor and
     * toolId become 0.
     */
    public static class GsonSerializer implements JsonSerializer<SMInventoryItemVO> {
        private static final String KEY_PRODUCT_KEY = "productKey";
        private static final String KEY_QUANTITY = "quantity";
        private static final String KEY_PAID_QUANTITY = "paidQuantity";
        private static final String KEY_GUID = "guid";
        private static final String KEY_NAME = "name";
        private static final String KEY_COLOR = "color";
        private static final String KEY_HEX_COLOR = "hexColor";
        private static final String KEY_TOOL_ID = "toolId";
        private static final String KEY_VISUAL_ID = "visualId";
        private static final String KEY_ASSET_KEY = "assetKey";
        private static final String KEY_ASSET_SMALL = "assetSmall";
        private static final String KEY_ASSET_SMALL_OVERLAY = "assetSmallOverlay";
        private static final String KEY_ASSET_LARGE = "assetLarge";
        private static final String KEY_ASSET_LARGE_OVERLAY = "assetLargeOverlay";
        private static final String KEY_ASSET_DEFAULT_SMALL = "assetDefaultSmall";

        @Override
        public JsonElement serialize(SMInventoryItemVO src, Type t, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            json.addProperty(KEY_PRODUCT_KEY, src.productKey);
            json.addProperty(KEY_QUANTITY, src.quantity);
            json.addProperty(KEY_PAID_QUANTITY, src.paidQuantity);
            json.addProperty(KEY_GUID, src.guid);
            // From here on every value goes through getShopProduct, so the first of these calls
            // resolves and caches the product.
            json.addProperty(KEY_NAME, src.getName());
            json.addProperty(KEY_COLOR, src.getColor());
            json.addProperty(KEY_HEX_COLOR, src.getHexColor());
            json.addProperty(KEY_TOOL_ID, src.getToolId());
            json.addProperty(KEY_VISUAL_ID, src.getVisualId());
            json.addProperty(KEY_ASSET_KEY, src.getAssetKey());
            json.addProperty(KEY_ASSET_SMALL, src.getAssetSmall());
            json.addProperty(KEY_ASSET_SMALL_OVERLAY, src.getAssetSmallOverlay());
            json.addProperty(KEY_ASSET_LARGE, src.getAssetLarge());
            json.addProperty(KEY_ASSET_LARGE_OVERLAY, src.getAssetLargeOverlay());
            json.addProperty(KEY_ASSET_DEFAULT_SMALL, src.getAssetDefaultSmall());

            return json;
        }
    }
}
