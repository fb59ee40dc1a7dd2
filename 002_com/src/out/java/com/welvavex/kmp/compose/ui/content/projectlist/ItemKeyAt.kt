package com.welvavex.kmp.compose.ui.content.projectlist

/**
 * Maps an item index to the key of the item at that index.
 */
class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, otherwise the list access throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
