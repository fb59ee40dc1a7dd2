/*
 * Maps a list index to the content type of the item there.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

class SelectFloorContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
