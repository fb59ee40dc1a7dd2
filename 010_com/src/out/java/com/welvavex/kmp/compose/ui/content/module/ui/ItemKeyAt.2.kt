package com.welvavex.kmp.compose.ui.content.module.ui

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * Maps a list position to its item's key; index must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
