package com.welvavex.kmp.compose.ui.content.maplayer

// Gives every item the same (null) content type.
object ItemsDefaultKeyNull : (Any?) -> Any? {
    /**
     * Ignores its argument, so any element, including null, is accepted.
     */
    override fun invoke(item: Any?): Any? = null
}
