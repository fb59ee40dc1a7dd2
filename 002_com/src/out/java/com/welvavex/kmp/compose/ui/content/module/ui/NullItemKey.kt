/*
 * Key function that returns null for every item, whatever its value.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
