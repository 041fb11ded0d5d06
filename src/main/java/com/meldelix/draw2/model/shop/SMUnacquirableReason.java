/*
 * Describes why a shop product cannot be acquired, chosen entirely by the numeric type field.
 * getText maps the type to a string in the shop package through the language manager, and
 * getParentProduct looks up the locking product through the application's shop model.
 */
package com.meldelix.draw2.model.shop;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Why a product cannot be acquired: type 1 price not affordable, 2 quantity limit reached,
 * 3 locked by a product not owned, 5 economy not ready; with the values and key that tell the
 * user about it.
 */
public class SMUnacquirableReason {

    /**
     * Only type 1 has a named constant; the other types are compared as literals in the methods
     * below.
     */
    public static final int CANNOT_AFFORD = 1;

    public int type;
    public int currentValue;
    public int referenceValue;
    public String referenceKey;

    /** The product whose ownership unlocks this one (type 3), or null. */
    public SMShopProductVO getParentProduct() {
        // Both conditions are needed, so a key stored with any type other than 3 still gives null.
        return type == 3 && referenceKey != null
                ? SomethingApplication.getDataManager().getShopModel().getProductByKey(referenceKey) : null;
    }

    /** Whether the reason tracks a value against a limit (type 2), shown as current/reference. */
    public boolean isUsingReferenceValue() {
        return type == 2;
    }

    /** Whether the product cannot be bought at all now: quantity limit reached or locked. */
    public boolean isLockedFromPurchasing() {
        return type == 2 || type == 3;
    }

    /** The text that tells the user why. */
    public String getText() {
        // Every type other than 2, 3 or 5, including 1 and unknown values, falls back to the
        // cannot-afford text.
        int key = type == 2 ? R.string.key_shop_reason_quantity_limit
                : type == 3 ? R.string.key_shop_reason_locked
                : type == 5 ? R.string.key_shop_economy_disabled_error_body
                : R.string.key_shop_reason_cannot_afford;
        return LanguageManager.getInstance().getStringById(R.string.package_shop, key);
    }
}
