/*
 * Turns an item key function into an index-based one over items.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

private class ItemKeyAt(
    private val key: (Any?) -> Any, private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
