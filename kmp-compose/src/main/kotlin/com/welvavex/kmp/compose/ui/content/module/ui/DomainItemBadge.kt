package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * A badge shown on a domain item: its [text] is drawn in [textColor] over
 * [backgroundColor], with an optional outline [borderColor] and icon image.
 */
@Immutable
data class DomainItemBadge(
    val text: String,
    val textColor: Color,
    val backgroundColor: Color,
    /** Outline for the badge, or null to leave it without an outline. */
    val borderColor: Color? = null,
    /** Optional icon image bytes shown with the badge. */
    val badgeIcon: ByteArray? = null,
    /** Whether the badge is shown on create. */
    val showOnCreate: Boolean = true
)
