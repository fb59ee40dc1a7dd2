/*
 * Turns an index-and-item key function into the index-only key form the lazy grid expects; the
 * returned keys must be unique across items.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem

internal class DomainItemListItemKey(
    private val key: (index: Int, item: DomainItemListDisplayItem) -> Any,
    private val items: List<DomainItemListDisplayItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]

        return key(index, item)
    }
}
