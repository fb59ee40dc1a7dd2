/*
 * Holds one base map option as a title, an optional preview image and an id, and supplies two
 * ready-made options keyed by the constant ids.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

data class BaseMapDisplayItem(
    val title: String?,
    val image: ImageBitmap? = null,
    val id: String?
) {
    companion object {
        @JvmField
        val DEFAULT_MAP_ID = "DEFAULT_MAP_ID"
        @JvmField
        val OFFLINE_MAP_ID = "OFFLINE_MAP_ID"
        @JvmStatic
        fun defaultMap(): BaseMapDisplayItem =
            BaseMapDisplayItem(
                title = "Default",
                image = null,
                id = DEFAULT_MAP_ID
            )
        /**
         * Uses the same "Default" title and null image as defaultMap(), so only the id tells these
         * two options apart.
         */
        @JvmStatic
        fun offlineMap(): BaseMapDisplayItem =
            BaseMapDisplayItem(
                title = "Default",
                image = null,
                id = OFFLINE_MAP_ID
            )
    }
}
