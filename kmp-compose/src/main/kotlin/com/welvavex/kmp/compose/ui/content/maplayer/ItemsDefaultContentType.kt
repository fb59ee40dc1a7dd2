/*
 * Adapts a per-item content-type function into an index-based one for lazy lists.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

class ItemsDefaultContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
