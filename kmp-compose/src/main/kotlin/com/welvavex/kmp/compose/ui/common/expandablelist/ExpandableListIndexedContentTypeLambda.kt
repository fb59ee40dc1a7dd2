package com.welvavex.kmp.compose.ui.common.expandablelist

class ExpandableListIndexedContentTypeLambda(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Reading the item keeps the same bounds check as the key lambda.
     */
    override fun invoke(index: Int): Any? {
        // Every item uses the default (null) content type
        items[index]
        return null
    }
}
