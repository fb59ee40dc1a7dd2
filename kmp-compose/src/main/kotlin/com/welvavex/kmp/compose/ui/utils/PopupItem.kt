/*
 * Holds one popup entry: an id, display text and an optional image that defaults to null.
 */
package com.welvavex.kmp.compose.ui.utils

import dev.icerock.moko.resources.ImageResource

data class PopupItem(val id: String, val text: String, val imageResource: ImageResource? = null)
