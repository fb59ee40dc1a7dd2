/*
 * A key function that ignores its item and always returns null.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
