/*
 * A key function that ignores its argument and returns null for every item.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(any: Any?): Nothing? = null
}
