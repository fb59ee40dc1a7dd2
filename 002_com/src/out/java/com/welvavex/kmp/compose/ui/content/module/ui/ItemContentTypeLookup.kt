/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

class ItemContentTypeLookup(
    val contentType: (Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(p1: Int) = contentType(items[p1])
}
