/*
 * Key function that ignores its item and always returns null.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
