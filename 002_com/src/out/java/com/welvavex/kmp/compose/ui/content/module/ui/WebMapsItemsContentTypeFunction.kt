package com.welvavex.kmp.compose.ui.content.module.ui

import tables.apps.Application_WebMapConfig

/**
 * Class for content type function used in the web maps sheet
 */
class WebMapsItemsContentTypeFunction(
    private val contentType: (item: Application_WebMapConfig) -> Any?,
    private val items: List<Application_WebMapConfig>
) : (Int) -> Any? {
    /**
     * Same index lookup as the key function; indexes outside items throw.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
