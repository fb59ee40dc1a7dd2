/*
 * Key function that returns null for every value it is given.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
