/*
 * Adapts a span function that takes both index and item into the index-only form the lazy grid
 * calls, looking up the item in items.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem

internal class DomainItemListItemSpan(
    private val span: LazyGridItemSpanScope.(
        index: Int,
        item: DomainItemListDisplayItem
    ) -> GridItemSpan,
    private val items: List<DomainItemListDisplayItem>
) : LazyGridItemSpanScope.(Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        val item = items[index]

        // The grid's span scope is passed through as the receiver.
        return span(scope, index, item)
    }
}
