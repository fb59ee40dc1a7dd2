package com.welvavex.kmp.compose.ui.content.projectlist

/**
 * Default per-item lookup for the lazy grid items: always null.
 */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument and returns null for every item, null included.
     */
    override fun invoke(it: Any?): Any? = null
}
