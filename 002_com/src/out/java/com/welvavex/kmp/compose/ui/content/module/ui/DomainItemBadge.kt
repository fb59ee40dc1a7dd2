/*
 * Holds a badge's text and colours as an immutable value, with an optional border colour and icon
 * bytes that default to null.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class DomainItemBadge(
    val text: String,
    val textColor: Color,
    val backgroundColor: Color,
    val borderColor: Color? = null,
    val badgeIcon: ByteArray? = null,
)
