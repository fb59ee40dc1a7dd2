package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Maps an item index to the key of the item at that index.
 */
class FilterByCodedValueItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Index must be valid for items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
