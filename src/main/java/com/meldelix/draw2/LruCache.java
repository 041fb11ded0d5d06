package com.meldelix.draw2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link Cache} that keeps at most maxCapacity entries, dropping the least recently used one.
 */
final class LruCache<K, V> extends LinkedHashMap<K, V> implements Cache<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxCapacity;

    LruCache(int maxCapacity) {
        super(maxCapacity, 0.75f, true);
        this.maxCapacity = maxCapacity;
    }

    @Override
    public synchronized void put(K key, V value) {
        super.put(key, value);
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
        return size() > maxCapacity;
    }
}
