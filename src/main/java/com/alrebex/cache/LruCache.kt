/*
 * A size-bounded map kept in access order. Reads and writes move a key to the newest end, and a
 * put that takes the size past maxSize drops the least recently used entry. Every method locks on
 * the cache instance.
 */
package com.alrebex.cache

/**
 * 最多保留 maxSize 项的内存缓存，超出时移除最久未用的项
 */
class LruCache<K, V>(private val maxSize: Int) {

    /**
     * The third argument, true, selects access order, and removeEldestEntry runs after each
     * insert. With maxSize 2, putting a and b, reading a and then putting c drops b. containsKey
     * does not count as an access.
     */
    private val map = object : LinkedHashMap<K, V>(maxSize, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
    }

    @Synchronized
    fun containsKey(key: K): Boolean = map.containsKey(key)

    @Synchronized
    fun get(key: K): V? = map[key]

    @Synchronized
    fun put(key: K, value: V) {
        map[key] = value
    }
}
