package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Maps an item index to the content type of the item at that index.
 */
class FilterByCodedValueItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be valid for items; null from contentType is passed through.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
