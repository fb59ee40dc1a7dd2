package com.welvavex.kmp.compose.theme

import androidx.compose.ui.graphics.Color

/**
 * Tint of the field warning icon: the same yellow as the warning badge.
 */
val warning: Color = warningBadgeBackground
