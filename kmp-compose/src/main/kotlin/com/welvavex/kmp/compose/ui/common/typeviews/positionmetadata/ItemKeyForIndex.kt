/*
 * Turns an item key function into an index key over items.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

private class ItemKeyForIndex(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
