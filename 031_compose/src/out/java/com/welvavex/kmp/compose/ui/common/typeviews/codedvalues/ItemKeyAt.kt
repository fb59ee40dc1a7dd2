/*
 * Turns an item-to-key function into an index-to-key function by applying key to items[index].
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
