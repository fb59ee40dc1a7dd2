package com.welvavex.kmp.compose.modus

/**
 * Mapped to a Compose Shape in ModusBadgeOld.
 */
enum class BadgeShape {
    RECTANGLE,
    ROUNDED, // Fully rounded corners (999.dp radius)
}
