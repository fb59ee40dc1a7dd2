/*
 * Bundles image markup drawing settings, defaulting to a red 10f stroke, internal buttons shown
 * and no background.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.ui.graphics.Color

data class ImageMarkupProperties(
    val showInternalButtons: Boolean = true,
    val strokeWidth: Float = 10f,
    val color: Color = Color.Red,
    val addBackgroundColor: Boolean = false
)
