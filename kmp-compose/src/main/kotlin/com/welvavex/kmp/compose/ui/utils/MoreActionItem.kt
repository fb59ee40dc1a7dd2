/*
 * Holds an action's id, label text and optional image, which defaults to null.
 */
package com.welvavex.kmp.compose.ui.utils

import dev.icerock.moko.resources.ImageResource

data class MoreActionItem(
    val id: String,
    val text: String,
    val imageResource: ImageResource? = null

)
