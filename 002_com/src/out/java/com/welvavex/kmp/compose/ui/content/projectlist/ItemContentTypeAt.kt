package com.welvavex.kmp.compose.ui.content.projectlist

/**
 * Maps an item index to the content type of the item at that index.
 */
class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Null from contentType is allowed; an index outside items throws.
        return contentType(items[index])
    }
}
