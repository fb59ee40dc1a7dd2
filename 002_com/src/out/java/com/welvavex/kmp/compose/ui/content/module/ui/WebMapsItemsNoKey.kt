package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Function returning null for every item of the web maps sheet
 */
object WebMapsItemsNoKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument; every item, including null, maps to null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
