/*
 * Wraps an item-based content-type function so it can be called with an index into items.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
