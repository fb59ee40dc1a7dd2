package com.welvavex.kmp.compose.ui.common.expandablelist

/**
 * Returns the content-type discriminator for the sub-category row at [index].
 *
 * Returning `null` means the runtime treats every sub-category as the same
 * composable type, which allows Compose to reuse composed item slots.
 */
class ExpandableListSubCategoryContentType(
    private val items: List<ExpandableListSubCategoryItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item itself is unused, but the lookup still throws for an out-of-range index.
        items[index]
        return null
    }
}
