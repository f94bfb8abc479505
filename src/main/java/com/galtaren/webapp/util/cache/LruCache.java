package com.galtaren.webapp.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache that drops the least recently used entry once it holds more than its maximum.
 * Its size is counted in entries, so getMemorySize is the number of cached values. Access is
 * synchronized because the data client is read from the main thread and from its rx workers.
 */
public class LruCache<K, V> implements Cache<K, V> {

    /**
     * Enough for the families, members and recent timeline pages of one user, while keeping each
     * of the data client's caches small.
     */
    private static final int DEFAULT_MAX_SIZE = 100;

    private final int mMaxSize;
    /**
     * Access order, so a get moves the entry to the end and the eldest entry is the least recently
     * used one.
     */
    private final LinkedHashMap<K, V> mMap;

    public LruCache() {
        mMaxSize = DEFAULT_MAX_SIZE;
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > mMaxSize;
            }
        };
    }

    @Override
    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    @Override
    public synchronized V get(K key) {
        return mMap.get(key);
    }

    @Override
    public synchronized V remove(K key) {
        return mMap.remove(key);
    }

    @Override
    public synchronized void clear() {
        mMap.clear();
    }

    @Override
    public int getMaxMemorySize() {
        return mMaxSize;
    }

    @Override
    public synchronized int getMemorySize() {
        return mMap.size();
    }
}
