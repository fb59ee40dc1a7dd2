package com.welvavex.data.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * A read-through cache of configuration data: a missing key is loaded once by [loader] and kept until
 * [clear] (config sync and logout clear every cache through [ClearableCache]). A key with no value is
 * remembered as absent too.
 */
class ConfigCacheMap<K : Any, V : Any>(private val loader: (K) -> V?) {
    private val values = ConcurrentHashMap<K, Optional<V>>()

    init {
        ClearableCache.register(this)
    }

    operator fun get(key: K): V? = values.getOrPut(key) { Optional(loader(key)) }.value

    fun put(key: K, value: V) {
        values[key] = Optional(value)
    }

    fun clear() = values.clear()

    private class Optional<V>(val value: V?)
}

/** Every configuration cache of the program, cleared together when the configuration changes. */
object ClearableCache {
    private val caches = java.util.Collections.synchronizedList(mutableListOf<java.lang.ref.WeakReference<ConfigCacheMap<*, *>>>())

    internal fun register(cache: ConfigCacheMap<*, *>) {
        caches += java.lang.ref.WeakReference(cache)
    }

    fun clearCaches() {
        synchronized(caches) {
            caches.removeAll { it.get() == null }
            caches.forEach { it.get()?.clear() }
        }
    }
}

/** The name some screens use for [ClearableCache]. */
object Cache {
    fun clearCaches() = ClearableCache.clearCaches()
}
