/*
 * Turns a per-item key function into an index lookup over the given list.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

private class IndexedItemKey<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        val res = key(items[index])
        return res
    }
}
