/*
 * Orders DiskCacheEntry objects by their size field; a negative size difference, narrowed to int,
 * puts the first entry first.
 */
package com.meldelix.draw2;

import java.util.Comparator;

final class ItemTimeComparator implements Comparator {
	
	ItemTimeComparator(DiskCache cache){}

    @Override
    public final int compare(Object o1, Object o2) {
        DiskCacheEntry e1 = (DiskCacheEntry) o1;
        DiskCacheEntry e2 = (DiskCacheEntry) o2;
        return (int) (e1.size - e2.size);
    }
}
