/*
 * A key function that ignores its item and always returns null.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

internal val FormListNullKey = object : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
