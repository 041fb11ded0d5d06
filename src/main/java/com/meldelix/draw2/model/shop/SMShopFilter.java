/*
 * Tests products one at a time. matches applies each non-null criterion in turn and returns false
 * at the first one that fails, so a filter with every field null accepts every product.
 */
package com.meldelix.draw2.model.shop;

import java.util.List;

/**
 * Selects products of the catalogue: by type and category (uids or keys; null for any), and by
 * the hidden, featured and cancelled flags (1 only such products, 0 none of them, null either).
 */
public class SMShopFilter {

    public List<Integer> types;
    public List<Integer> categories;
    public List<String> typeKeys;
    public List<String> categoryKeys;
    public Integer hidden;
    public Integer featured;
    public Integer cancelled;

    /** Whether the product passes the filter. */
    public boolean matches(SMShopProductVO product) {
        // An empty list is not null, so it rejects every product.
        if (types != null && !types.contains(product.typeId)) {
            return false;
        }
        if (categories != null && !categories.contains(product.categoryId)) {
            return false;
        }
        // A product with no linked type fails any typeKeys filter; the same holds for category and
        // categoryKeys below.
        if (typeKeys != null && (product.type == null || !typeKeys.contains(product.type.key))) {
            return false;
        }
        if (categoryKeys != null && (product.category == null || !categoryKeys.contains(product.category.key))) {
            return false;
        }
        return flagMatches(hidden, product.hidden) && flagMatches(featured, product.featured)
                && flagMatches(cancelled, product.cancelled);
    }

    private static boolean flagMatches(Integer wanted, boolean value) {
        // For example, wanted 0 accepts only false, wanted 1 or any other non-zero value accepts
        // only true, and null accepts both.
        return wanted == null || (wanted.intValue() != 0) == value;
    }
}
