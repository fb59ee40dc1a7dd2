/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

class ItemKeyLookup(
    val key: (Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(p1: Int) = key(items[p1])
}
