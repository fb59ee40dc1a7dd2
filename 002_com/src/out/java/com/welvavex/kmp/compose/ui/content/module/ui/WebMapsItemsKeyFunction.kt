package com.welvavex.kmp.compose.ui.content.module.ui

import tables.apps.Application_WebMapConfig

/**
 * Class for key function used in the web maps sheet
 */
class WebMapsItemsKeyFunction(
    private val key: ((item: Application_WebMapConfig) -> Any?),
    private val items: List<Application_WebMapConfig>
) : (Int) -> Any? {
    /**
     * Turns a list index into that item's key; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
