package com.welvavex.kmp.compose.ui.content.module.ui

internal class ItemContentTypeAt(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Maps a list position to the content type of the item there.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
