/*
 * Content-type function that gives every item the same null type.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
