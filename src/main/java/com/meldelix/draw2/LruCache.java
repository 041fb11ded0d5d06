/*
 * Thread-safe LRU cache built on an access-ordered LinkedHashMap; both methods lock on the cache.
 */
package com.meldelix.draw2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link Cache} that keeps at most maxCapacity entries, dropping the least recently used one.
 */
final class LruCache<K, V> implements Cache<K, V> {

    private final Map<K, V> entries;

    LruCache(final int maxCapacity) {
        // true selects access order, so get makes an entry newest. With capacity 2: put a, put b,
        // get a, put c evicts b.
        entries = new LinkedHashMap<K, V>(maxCapacity, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each insert, so the size never stays above maxCapacity.
                return size() > maxCapacity;
            }
        };
    }

    @Override
    public synchronized void put(K key, V value) {
        entries.put(key, value);
    }

    @Override
    public synchronized V get(K key) {
        return entries.get(key);
    }
}
