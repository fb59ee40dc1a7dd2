/*
 * Turns an (index, item) key function into an index-only one by reading the item from the stored
 * list.
 */
package com.welvavex.kmp.compose.ui.content.module.ui


/**
 * Provides keys for grid items.
 */
internal class ItemKeyAt(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
