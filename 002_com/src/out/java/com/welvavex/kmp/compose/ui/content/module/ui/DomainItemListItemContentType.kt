/*
 * Gives the lazy grid a content type for each index; returning null for every index places all
 * cells in one reuse group.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem

internal class DomainItemListItemContentType(
    private val items: List<DomainItemListDisplayItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]

        // Items carry no content type.
        return null
    }
}
