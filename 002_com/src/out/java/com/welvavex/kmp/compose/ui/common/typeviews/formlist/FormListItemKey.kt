/*
 * Maps a list index to the key that key derives from that entry.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

internal class FormListItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
