package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Key function that ignores its argument and always returns null, for every item.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
