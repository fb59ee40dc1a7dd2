package com.welvavex.kmp.compose.ui.common.expandablelist

/**
 * Returns the stable identity key for the sub-category row at [index].
 *
 * Passed as the `key` lambda in [androidx.compose.foundation.lazy.LazyListScope.itemsIndexed].
 * Stable keys allow Compose to match items across recompositions.
 */
class ExpandableListSubCategoryKey(
    private val key: (Int, ExpandableListSubCategoryItem) -> Any,
    private val items: List<ExpandableListSubCategoryItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must come from the same items list given to itemsIndexed. An out-of-range
        // index throws.
        return key(index, items[index])
    }
}
