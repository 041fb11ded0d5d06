/*
 * Plain data for one shop category, held in public fields, with a natural order for sorting.
 */
package com.meldelix.draw2.model.shop;

/**
 * A category of the shop catalogue; categories are shown in groups (e.g. "mainShop"), ordered by
 * sortOrder, and left out while hidden is above 0.
 */
public class SMShopCategoryVO implements Comparable<SMShopCategoryVO> {

    public int uid;
    public String key;
    public String name;
    public String group;
    public String displayType;
    public int sortOrder;
    public int hidden;

    @Override
    public int compareTo(SMShopCategoryVO other) {
        // Only sortOrder is compared, so equal values give 0 and keep their relative order under a
        // stable sort such as Collections.sort. For example, 2 against 5 gives -1.
        return sortOrder < other.sortOrder ? -1 : (sortOrder > other.sortOrder ? 1 : 0);
    }
}
