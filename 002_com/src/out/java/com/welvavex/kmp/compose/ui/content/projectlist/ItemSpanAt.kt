package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Maps an item index to the grid span of the item at that index.
 */
class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        thisItems: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan =
        span(thisItems, items[index])
}
