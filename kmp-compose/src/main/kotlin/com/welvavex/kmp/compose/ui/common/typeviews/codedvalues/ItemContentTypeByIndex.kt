/*
 * Turns a per-item content type function into a lookup by index over items.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

internal class ItemContentTypeByIndex<T>(private val contentType: (T) -> Any?, private val items: List<T>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
