package com.meldelix.draw2;

/**
 * Defines an interface that can be implemented for caches.
 *
 * @param <K> the type of the element being used in a cache as a key
 * @param <V> the type of element being cached.
 */
public interface Cache<K, V> {

  /**
   * Key and value types come from the implementation. This interface sets no null rules.
   */
  void put(K key, V value);

  V get(K key);
}
