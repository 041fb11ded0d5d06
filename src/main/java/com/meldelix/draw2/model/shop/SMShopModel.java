/*
 * Holds the shop catalogue built from runtime setup data. The three setters replace the types,
 * categories or raw product list and mark the data unparsed. checkParseData then links each setup
 * product to its type and category by uid and indexes it by key. The product lookups call it
 * first, so they always read parsed data. flushCaches empties the parsed products so the next
 * lookup rebuilds them, and the parsed collections are guarded by the mProducts lock inside the
 * synchronized methods.
 */
package com.meldelix.draw2.model.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop catalogue: the product types, categories and products of the runtime setup, with the
 * products linked to their type and category and looked up by key.
 */
public class SMShopModel {

    /**
     * Parsed products in setup order, with at most one entry per key.
     */
    protected final List<SMShopProductVO> mProducts = new ArrayList<SMShopProductVO>();
    /**
     * On a duplicate key the later product replaces the earlier one here, while mProducts keeps
     * the first.
     */
    protected final Map<String, SMShopProductVO> mKeyToProductLookup = new HashMap<String, SMShopProductVO>();
    protected final List<SMShopTypeVO> mTypes = new ArrayList<SMShopTypeVO>();
    protected final List<SMShopCategoryVO> mCategories = new ArrayList<SMShopCategoryVO>();
    /**
     * Copy of the last list given to setShopProducts; it survives flushCaches, so the products can
     * be parsed again.
     */
    private List<SMShopProductVO> mSetupProducts;
    /**
     * False after any setter or flush; checkParseData sets it once linking is done.
     */
    private boolean mParsed;
    private boolean mInitialRuntimeSetupComplete;

    public Class<?> getProductClass() {
        return SMShopProductVO.class;
    }

    public synchronized void setShopTypes(List<SMShopTypeVO> types) {
        mTypes.clear();
        mTypes.addAll(types);
        // The next checkParseData relinks every setup product against the new types, because it
        // walks mSetupProducts again.
        mParsed = false;
    }

    public synchronized void setShopCategories(List<SMShopCategoryVO> categories) {
        mCategories.clear();
        mCategories.addAll(categories);
        mParsed = false;
    }

    public synchronized void setShopProducts(List<SMShopProductVO> products) {
        // The list is copied, so later adds or removes on the caller's list don't reach the
        // catalogue.
        mSetupProducts = new ArrayList<SMShopProductVO>(products);
        mParsed = false;
    }

    /** Whether the runtime setup has handed over the catalogue. */
    public boolean isInitialRuntimeSetupComplete() {
        return mInitialRuntimeSetupComplete;
    }

    public void markInitalRuntimeSetupComplete() {
        mInitialRuntimeSetupComplete = true;
    }

    /** Links the setup's products to their type and category and indexes them by key, once. */
    public synchronized void checkParseData() {
        // Before setShopProducts has been called nothing is parsed, so key lookups return null and
        // filter lookups return an empty list.
        if (mParsed || mSetupProducts == null) {
            return;
        }
        synchronized (mProducts) {
            for (SMShopProductVO product : mSetupProducts) {
                product.type = getTypeByUid(product.typeId);
                product.category = getCategoryByUid(product.categoryId);
                // For example, setup keys a, b, a give the list [first a, b] and a map entry for a
                // that points to the second a.
                if (!mKeyToProductLookup.containsKey(product.key)) {
                    mProducts.add(product);
                }
                mKeyToProductLookup.put(product.key, product);
            }
        }
        // The flag is set only after the whole loop, so a lookup never treats a half-linked
        // catalogue as parsed.
        mParsed = true;
    }

    /** Re-reads the store (in-app purchase) products; the economy-backed model overrides it. */
    public void reparseIAP() {
    }

    /** Drops the parsed products, so the next lookup links them again. */
    public synchronized void flushCaches() {
        synchronized (mProducts) {
            // Types, categories and mSetupProducts are kept, so only the parsed view is lost.
            mProducts.clear();
            mKeyToProductLookup.clear();
        }
        mParsed = false;
    }

    public SMShopTypeVO getTypeByUid(int uid) {
        // A linear scan that returns the first type with this uid, or null when none has it.
        for (SMShopTypeVO type : mTypes) {
            if (type.uid == uid) {
                return type;
            }
        }
        return null;
    }

    public SMShopCategoryVO getCategoryByUid(int uid) {
        for (SMShopCategoryVO category : mCategories) {
            if (category.uid == uid) {
                return category;
            }
        }
        return null;
    }

    /** A new list of the categories of a group. */
    public List<SMShopCategoryVO> getCategoriesForGroup(String group) {
        List<SMShopCategoryVO> result = new ArrayList<SMShopCategoryVO>();
        for (SMShopCategoryVO category : mCategories) {
            // A null group argument throws NullPointerException, and categories whose group is
            // null never match.
            if (group.equals(category.group)) {
                result.add(category);
            }
        }
        return result;
    }

    public SMShopProductVO getProductByKey(String key) {
        checkParseData();
        synchronized (mProducts) {
            // Reading under the mProducts lock keeps the read from overlapping a flush or parse,
            // which take the same lock.
            return mKeyToProductLookup.get(key);
        }
    }

    public SMShopProductVO getProductByItem(SMInventoryItemVO item) {
        // A null item gives null without a lookup.
        return item != null ? getProductByKey(item.getProductKey()) : null;
    }

    public List<SMShopProductVO> getProductsForFilter(SMShopFilter filter) {
        checkParseData();
        List<SMShopProductVO> result = new ArrayList<SMShopProductVO>();
        synchronized (mProducts) {
            for (SMShopProductVO product : mProducts) {
                // A null filter returns every parsed product. The result is a new list, so
                // changing it leaves the catalogue untouched.
                if (filter == null || filter.matches(product)) {
                    result.add(product);
                }
            }
        }
        return result;
    }
}
