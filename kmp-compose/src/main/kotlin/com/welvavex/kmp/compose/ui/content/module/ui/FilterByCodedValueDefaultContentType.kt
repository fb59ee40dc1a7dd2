package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Default content type for the filter items: no content type.
 */
object FilterByCodedValueDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
