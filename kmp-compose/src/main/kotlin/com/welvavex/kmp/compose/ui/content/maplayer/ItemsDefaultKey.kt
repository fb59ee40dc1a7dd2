/*
 * Turns a per-item key function into a function of list index.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

class ItemsDefaultKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
