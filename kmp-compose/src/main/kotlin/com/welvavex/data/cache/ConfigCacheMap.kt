package com.welvavex.data.cache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * A read-through cache of configuration data: a missing key is loaded by [loader] and kept until [clear]
 * (a new session and config sync clear every cache through [ClearableCache]). A key with no value is not
 * kept, so it is looked up again once the configuration has it.
 */
class ConfigCacheMap<K : Any, V : Any>(private val loader: (K) -> V?) {
    private val values = ConcurrentHashMap<K, V>()
    private val generation = AtomicInteger()

    init {
        ClearableCache.register(this)
    }

    /** The value of [key]; a null key (a record with no type, classification, ...) has none. */
    operator fun get(key: K?): V? = key?.let { k ->
        values[k] ?: generation.get().let { gen ->
            loader(k)?.also {
                values[k] = it
                if (generation.get() != gen) values.remove(k, it)
            }
        }
    }

    fun put(key: K, value: V) {
        values[key] = value
    }

    fun clear() {
        generation.incrementAndGet()
        values.clear()
    }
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
