package com.welvavex.kmp.compose.ui.common.typeviews.formlist

// Supplies no key or content type for any item.
object NullItemKey : (Any) -> Any? {
    /**
     * The item is ignored, so one shared instance serves any list.
     */
    override fun invoke(item: Any): Any? = null
}
