/*
 * Key function that ignores its item and returns null for every input.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
