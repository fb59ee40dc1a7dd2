/*
 * Maps a list index to a content type by applying contentType to that entry.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

internal class FormListItemContentType(private val contentType: (Any?) -> Any?, private val items : List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
