package com.galtaren.webapp.util.cache;

/**
 * Key-value store bounded by memory size: getMaxMemorySize is the size it will grow to,
 * getMemorySize the current size.
 */
public interface Cache<K, V> {
  /** Adds a value to the cache.
   *  @param    key       The key to use
   *  @param    value     The value to cache
   */
  V put(K key, V value);

  /** Get a value from the cache based on a supplied key
   * @param key     The key to look up
   * @return The looked up value
   */
  V get(K key);

  /** Remove a value from the cache
   * @param key     The key to remove
   * @return The removed value
   */
  V remove(K key);

  /** Clear the contents of the cache. */
  void clear();

  /** Returns the max memory size the cache will grow to. */
  int getMaxMemorySize();

  /** Returns the current memory size of the cache. */
  int getMemorySize();
}
