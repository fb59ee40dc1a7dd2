package com.welvavex.kmp.compose.ui.content.module.ui


/**
 * Provides content-type hint for grid items. Returns `null` for every item.
 */
internal class ItemContentTypeAt(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read still makes an out-of-range index throw.
        items[index]
        return null
    }
}
